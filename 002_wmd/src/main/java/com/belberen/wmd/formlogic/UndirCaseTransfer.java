package com.belberen.wmd.formlogic;

import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.wmd.mtfutil.CWmdMtfUtil;

// Form logic for the undirected case transfer screen: return flag, segment,
// entry fields, action validators, command keys, the utility handle and a few
// private state flags.
public class UndirCaseTransfer extends AFormLogic
{
  /**
   * Public flag that starts false under Java field defaults, and any class that can reach it can
   * change it.
   */
  public boolean formReturn;

  public IWidgetActionValidator actUndirCaseTransfer;

  public IFormSegment segDef;

  //
  // Entry fields:
  //
  public IEntryField efAdrId,efAssetClientId,efAssetId,efAssetMove,efAssetNum,efAssetStat,efAssetTag,efCatchCod,efCatchQty,efCnsgPart,efCnzflg,efDepMode,efDstAssetId,
    efDstAssetTyp,efDstColnam,efDstId,efDstLodnum,efDstStoloc,efDstSubnum,efDummy,efFrmaftcnz,efGlomOverride,efIdnqty,efInlineCntOprcod,efInvmovTyp,efInvsts,efLblLodnum,efLotflg,efSup_lot_flg,efLotnum,efSup_lotnum,efManId,efMergeondep,
    efModel,efNewdst,efNewlod,efNxtfrm,efOprcod,efOrgcod,efOrgflg,efPalletctlflg,efPartialflg,efPdflg,efPdsrcloc,efPrtClientId,efPrtnum,efPrtnumInd,efPurchDte,efReqnum,efResDstdtl,efResDstlod,efResDstsub,efResDtlnum,efResLodnum,
    efResSubnum,efRevflg,efRevlvl,efRfdestflg,efSerNum,efSernumPrtlmov,efSrcAdrId,efSrcArecod,efSrcAssetId,efSrcBldgId,efSrcCatchQty,efSrcColnam,efSrcDistroId,efSrcDtlnum,efSrcId,efSrcInvtid,efSrcLodnum,efSrcStoloc,efSrcSubnum,
    efSrcUntqty,efSrcqty,efSubrows,efSupnum,efTmploc,efTrkCnsgCod,efTrnsfrsernum,efUntqty,efWarrantyDte,efWkoPick,efWrksts,efDteCode,efManDte,efMocaManDte,efExpireDte,efMocaExpireDte;
  /**
   * These entry fields are private, so only this class can reach them, unlike the public entry
   * fields above.
   */
  private IEntryField efFtpcod,efTotEntqty,efUomcod;

  public IWidgetActionValidator actCatchQty,actDstId,actInvsts,actLotnum,actSup_lotnum,actOrgcod,actPrtClientId,actPrtnum,actRevlvl,actSrcId,actSupnum,actUntqty,actManDte,actExpireDte; //NOSONAR
  /**
   * This validator is private, unlike the public validators on the line above.
   */
  private IWidgetActionValidator actUomcod;

  public ICommand cmdFkeyBack,cmdFkeyDepMode,cmdFkeyDone,cmdFkeyHold,cmdFkeyItmDtl; //NOSONAR

  // Utility object taken from the session's global object map.
  public CWmdMtfUtil wmdMtf = (CWmdMtfUtil)session.getGlobalObjMap().get("WMDMTF");

  /**
   * This command key is private, unlike the public command keys above.
   */
  private ICommand cmdFkeyQtyCapture;

  /**
   * Private flag that starts false under Java field defaults until this class sets it.
   */
  private boolean isUdiaCaptureNeeded;

  /**
   * Private flag that starts false under Java field defaults until this class sets it.
   */
  private boolean isStageTransfer;

}
