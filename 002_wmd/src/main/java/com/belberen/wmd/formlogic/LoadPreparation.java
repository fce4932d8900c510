package com.belberen.wmd.formlogic;

import com.belberen.moca.EditableResults;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.mtf.MtfConstants;
import com.belberen.mtf.exceptions.XFailedRequest;
import com.belberen.mtf.exceptions.XFormAlreadyOnStack;
import com.belberen.mtf.exceptions.XInvalidArg;
import com.belberen.mtf.exceptions.XInvalidRequest;
import com.belberen.mtf.exceptions.XInvalidState;
import com.belberen.mtf.foundation.presentation.ACommand;
import com.belberen.mtf.foundation.presentation.AFormLogic;
import com.belberen.mtf.foundation.presentation.CWidgetActionAdapter;
import com.belberen.mtf.foundation.presentation.ICommand;
import com.belberen.mtf.foundation.presentation.IContainer;
import com.belberen.mtf.foundation.presentation.IDisplay;
import com.belberen.mtf.foundation.presentation.IEntryField;
import com.belberen.mtf.foundation.presentation.IForm;
import com.belberen.mtf.foundation.presentation.IFormSegment;
import com.belberen.mtf.foundation.presentation.IInteractiveWidget;
import com.belberen.mtf.foundation.presentation.IWidgetActionValidator;
import com.belberen.mtf.terminal.presentation.AWidget;
import com.belberen.mtf.terminal.presentation.CLabel;
import com.belberen.wmd.WMDConstants;
import com.belberen.wmd.WMDErrors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * FormLogic for the Load Preparation form.
 */
public class LoadPreparation extends AFormLogic
{

	/** Form related constants. */
	private static final String DLG_LOAD_FULLY_PREP = "dlgFullyLoadPrep";
	private static final String TTL_LOAD_PREP = "ttlLoadPreparation"; 
	private static final String TTL_FLUID_PREP = "ttlFluidLoadPreparation";
	private static final String PEND_REQ = "lblPendReq";
	private static final String INDICATE_COMP = "lblIndComp";
	
	/** Form actions. */
	private IWidgetActionValidator _loadPreparation;
	private IWidgetActionValidator _actAssetTyp;

	/** Form segments.. */
	private IFormSegment _segDef;
	
	/** Form entry fields. */
	private IEntryField _efLodnum;
	private IEntryField _efDock;
	private IEntryField _efAssetTyp;
	private IEntryField _efAssetId;	
	private IEntryField _efPendReq;
	private IEntryField _efLoadAttr1;
	private IEntryField _efLoadAttr2;
	private IEntryField _efLoadAttr3;
	private IEntryField _efLoadAttr4;
	private IEntryField _efLoadAttr5;

	/** Hidden fields. */
	private IEntryField _efStopper;
	private IEntryField _efOverrideMode;
	private IEntryField _efLoadComplete;
	private IEntryField _efFluidLoad;

	/** Class Commands. */
	private ICommand _cmdFkeyBack;
	private ICommand _cmdFkeyDone;

	/** List for the Load Attributes **/
	private ArrayList<IEntryField> _loadAttrFields;
	private boolean _loadAttrsEnabled;
	private int _loadAttributeCount;
	
	private Map<String, String> _mlsCache;

	/**
	 * Creates a new <code>LoadPreparation</code> object.
	 * 
	 * @param dsp The presentation display.
	 * @throws Exception Thrown for unhandled errors.
	 */
	public LoadPreparation(IDisplay dsp) throws Exception
	{
		super(dsp);

		// Create the form and define its properties.
		frmMain = display.createForm("LOAD_PREPARATION");
		frmMain.setTitle(TTL_LOAD_PREP);

		// Add form actions.
		_loadPreparation = new LoadPreparationActions();
		frmMain.addWidgetAction(_loadPreparation);

		// Create the form segment.
		_segDef = frmMain.createSegment("segDef", false);

		// Remove the cancel command from the form.
		frmMain.unbind(frmMain.getCancelCommand());

		// Create and bind the FkeyBack command.
		_cmdFkeyBack = new FkeyBackCommand();
		_cmdFkeyBack.setVisible(false);
		frmMain.bind(_cmdFkeyBack);
		_cmdFkeyBack.bind(MtfConstants.VK_FKEY_BACK);

		// Create and bind the FkeyDone command.
		_cmdFkeyDone = new FkeyDoneCommand();
		_cmdFkeyDone.setVisible(true);
		frmMain.bind(_cmdFkeyDone);
		_cmdFkeyDone.bind(WMDConstants.VK_FKEY_DONE);

		/*
		 * Create all the form entry fields.
		 */
		_efAssetTyp = _segDef.createEntryField("asset_typ", "lblAssetTransfer");
		_efAssetTyp.setEnabled(false);
		_efAssetTyp.setVisible(false);
		_efAssetTyp.setEntryRequired(false);
		_actAssetTyp = new AssetTypActions();
		_efAssetTyp.addWidgetAction(_actAssetTyp);
		
		_efPendReq = _segDef.createEntryField("pend_req", PEND_REQ);
		_efPendReq.setEnabled(false);
		
		_efLoadAttr1 = _segDef.createEntryField("load_attr1_flg",
				"lblLoadAttr1");
		_efLoadAttr2 = _segDef.createEntryField("load_attr2_flg",
				"lblLoadAttr2");
		_efLoadAttr3 = _segDef.createEntryField("load_attr3_flg",
				"lblLoadAttr3");
		_efLoadAttr4 = _segDef.createEntryField("load_attr4_flg",
				"lblLoadAttr4");
		_efLoadAttr5 = _segDef.createEntryField("load_attr5_flg",
				"lblLoadAttr5");
		
		_efLodnum = _segDef.createEntryField("lodnum", "lblLodnum");
		_efLodnum.setEnabled(false);
		_efLodnum.setVisible(true);
		_efLodnum.setEntryRequired(false);
		
		_efDock = _segDef.createEntryField("dock", "lblDock");
		_efDock.setEnabled(false);
		_efDock.setVisible(false);
		_efDock.setEntryRequired(false);
		
		_efAssetId = _segDef.createEntryField("asset_id", "lblAssetId");
		_efAssetId.setEnabled(false);
		_efAssetId.setVisible(false);
		_efAssetId.setEntryRequired(false);

		_efStopper = _segDef.createEntryField("stopper");
		_efStopper.setEnabled(true);
		_efStopper.setVisible(false);
		_efStopper.setEntryRequired(false);
		
		_efOverrideMode = _segDef.createEntryField("override_mode");
		_efOverrideMode.setEnabled(false);
		_efOverrideMode.setVisible(false);
		_efOverrideMode.setEntryRequired(false);
		
		_efLoadComplete = _segDef.createEntryField("load_complete");
		_efLoadComplete.setEnabled(false);
		_efLoadComplete.setVisible(false);
		_efLoadComplete.setEntryRequired(false);
		
		_efFluidLoad = _segDef.createEntryField("fluid_load");
		_efFluidLoad.setEnabled(false);
		_efFluidLoad.setVisible(false);
		_efFluidLoad.setEntryRequired(false);
		
		_loadAttrFields = new ArrayList<IEntryField>(5);		
		_loadAttrFields.add(_efLoadAttr1);
		_loadAttrFields.add(_efLoadAttr2);
		_loadAttrFields.add(_efLoadAttr3);
		_loadAttrFields.add(_efLoadAttr4);
		_loadAttrFields.add(_efLoadAttr5);
		
		// Cache MLS strings
		_mlsCache = new HashMap<String, String>();
	}

	private class LoadPreparationActions extends CWidgetActionAdapter
	{

		/**
		 * Called when form is entered.
		 * 
		 * @param _frm The form that was entered.
		 * @return True if processing can continue, false otherwise.
		 * @throws Exception Thrown for unhandled errors.
		 */
		public boolean onFormEntry(IForm _frm) throws Exception
		{
			EditableResults assetValidationRs = (EditableResults) session
			.getGlobalMocaResults();
			
			_efLoadComplete.setText("0");

			if (_efFluidLoad.getText().equals("1"))
			{
				if (!_mlsCache.containsKey(TTL_FLUID_PREP))
				{
					_mlsCache.put(TTL_FLUID_PREP, getMlsCatalog(TTL_FLUID_PREP));
				}
				
				frmMain.setTitle(_mlsCache.get(TTL_FLUID_PREP));
				_efDock.setVisible(true);
			}
			else
			{
				if (!_mlsCache.containsKey(TTL_LOAD_PREP))
				{
					_mlsCache.put(TTL_LOAD_PREP, getMlsCatalog(TTL_LOAD_PREP));
				}
				
				frmMain.setTitle(_mlsCache.get(TTL_LOAD_PREP));
				_efDock.setVisible(false);
			}


			// if asset categories are not enabled, then asset_typ and asset_id
			// fields should not be displayed.
			if (display.getVariable("INIT_POLICIES.inventory_asset_cat_enabled")
					.equals("0"))
			{
				_efAssetTyp.setEnabled(false);
				_efAssetTyp.setVisible(false);
				//enable stopper field so that it does not accept blank data
				_efStopper.setEnabled(true);
			}
			else
			{	
				// disable stopper field if asset categories are enabled
				// so that it does not accept asset barcode
				_efStopper.setEnabled(false);
			}
			
			// Basically clear out the override mode data and reset the labels and data types
			// in case we are returning to the screen from overriding the data.
			
			if (_efOverrideMode.getText().equals("1"))
			{
				String oldLabel = "";
				String newLabel = "";
				for (IEntryField curField : _loadAttrFields)
				{
					if (curField.isVisible())
					{
						oldLabel = curField.getAssociatedLabel().getText(); 
						newLabel = oldLabel.substring(0, oldLabel.length() -1);
						curField.getAssociatedLabel().setText(newLabel);
						curField.setDataType(IEntryField.EMtfDataType.STRING);
						curField.clear();
					}
				}
			}
			
			_efOverrideMode.setText("0");
			_loadAttributeCount = 0;
			_loadAttrsEnabled = false;

			// If the validation result set was passed in, we already know on the
			// previous form if they need to scan the asset.
			if (assetValidationRs != null && assetValidationRs.next())
			{
				// If the asset_type on the inventory doesn't match anything on
				// the asset, then we need to scan the asset type. Otherwise
				// we take this out of the flow.
				if (assetValidationRs.isNull("asset_typ_mismatch")
						|| !assetValidationRs
								.getBoolean("asset_typ_mismatch"))
				{
					_efAssetTyp.setVisible(false);
					_efAssetTyp.setEnabled(false);
					_efAssetTyp.clear();
				}
				else
				{
					_efAssetTyp.setVisible(true);
					_efAssetTyp.setEnabled(true);
					
					try
					{
						MocaResults rs = session
						.executeCommand("list suggested assets for picked inventory "
								+ "     where wh_id = '"
								+ escapeQuotes(display
										.getVariable("global.wh_id"))
								+ "' "
								+ "      and lodnum = '"
								+ escapeQuotes(_efLodnum.getText())
								+ "'");
						rs.next();

						// should have one row returned
						if (rs.getRowCount() == 1)
						{
							_efAssetTyp.setText(rs.getString("asset_typ"));
							_efAssetTyp.setEnabled(false);
						}
						else
						{
							_efAssetTyp.clear();
							_efAssetTyp.setEnabled(true);
						}
					}
					catch (MocaException ex)
					{
						// -1403: no rows found
						if (ex.getErrorCode() != WMDErrors.eDB_NO_ROWS_AFFECTED)
						{
							throw ex;
						}
					}
				}
				
				String mismatchText = "";
				
				for (IEntryField ef : _loadAttrFields)
				{	
					// The tag is "load_attrN_flg"; character 9 is the attribute number.
					switch (Integer.parseInt(ef.getTag().substring(9, 10)))
					{
						case 1:
							mismatchText = "load_attr1_flg_mismatch";
							break;
						case 2:
							mismatchText = "load_attr2_flg_mismatch";
							break;
						case 3:
							mismatchText = "load_attr3_flg_mismatch";
							break;
						case 4:
							mismatchText = "load_attr4_flg_mismatch";
							break;
						case 5:
							mismatchText = "load_attr5_flg_mismatch";
							break;
					}
					
					// Same logic as asset type mismatch. 
					if (assetValidationRs.isNull(mismatchText) ||
							!assetValidationRs.getBoolean(mismatchText))
					{
						ef.setEnabled(false);
						ef.setVisible(false);
					}
					else
					{
						setLoadFieldInitial(ef);
						_loadAttrsEnabled = true;
					}	
				}
				
				if (!_loadAttrsEnabled)
				{
					_efPendReq.setVisible(false);
				}
				else
				{
					_efPendReq.setVisible(true);
					if (!_mlsCache.containsKey(PEND_REQ))
					{
						_mlsCache.put(PEND_REQ, getMlsCatalog(PEND_REQ));
					}
					
					_efPendReq.getAssociatedLabel().setText(_mlsCache.get(PEND_REQ));
					positionLoadAttributes();					
				}
			}

			// if asset type isn't visible or if we have already got it from the suggested assets
			// then focus will be on the stopper field. Display processing messagem

			if (!_efAssetTyp.isVisible() || _efAssetTyp.getText().length() > 0)
			{
				_efStopper.setEnabled(true);
				frmMain.displayMessage("hlpLodPrepProcessing");
			}
			
			// If the validation result set was passed in, we already know on the
			// previous form if they need to scan or confirm anything and so
			// we can transfer the inventory if they don't.
			if (!_efAssetTyp.isVisible() && _loadAttributeCount == 0)
			{
				_efLoadComplete.setText("1");
				frmMain.formReturn();
			}
			
			return true;
		}
		
		/**
		 * Called when form is exited.
		 * 
		 * @param frm The form being exited.
		 * @return True if processing can continue, false otherwise.
		 * @throws Exception Thrown for unhandled errors.
		 */
		public boolean onFormExit(IForm frm) throws Exception
		{
			AFormLogic newFrm = null;

			if (performExitActions())
			{
                display.setVariable("DEPOSIT_A.lodnum", "");
				newFrm = display.createFormLogic("DEPOSIT_A");
				newFrm.run();
			}

			// Form will not clear when method returns, it will run the form logic above
			// Set the return value to false.
			return false;
		}
		
	}
	
	/**
	 * A class that extends CWidgetActionAdapter to add functionality to the
	 * asset type field.
	 */
	private class AssetTypActions extends CWidgetActionAdapter
	{
		/**
		 * Called when the asset type field is exited.
		 * 
		 * @param _ef The field being exited.
		 * @return True if form processing is to continue.
		 * @throws Exception Thrown for unhandled errors.
		 */ 
		public boolean onFieldExit(IInteractiveWidget _ef) throws Exception
		{
			if (_efAssetTyp.getLength() > 0)
			{
				try
				{
					MocaResults rs = session
						.executeCommand("list asset types "
								+ "    where asset_typ = '"
								+ escapeQuotes(_efAssetTyp.getText()) + "' ");

					rs.next();

					// if this asset type requires that an id is scanned
					if (rs.getInt("ser_flg") == 1)
					{
						_efAssetId.setEnabled(true);
						_efAssetId.setVisible(true);
						_efAssetId.setEntryRequired(true);
					}
					else
					{
						_efAssetId.setEnabled(false);
						_efAssetId.setVisible(false);
						_efAssetId.setEntryRequired(false);
					}

					rs.close();
				}
				catch (MocaException ex)
				{
					// -1403: no rows found
					if (ex.getErrorCode() == WMDErrors.eDB_NO_ROWS_AFFECTED)
					{
						frmMain.displayMessage("errInvalidAssetTyp");
						return false;
					}
					else
					{
						throw ex;
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * A { ACommand }class that handles the FkeyBack functionality.
	 */
	private class FkeyBackCommand extends ACommand
	{
		private static final long serialVersionUID = 0;

		/**
		 * Creates a new FkeyBack command.
		 */
		public FkeyBackCommand()
		{
			super("cmdFkeyBack", "FkeyBack", "lblFkeyBack",
					'1');
		}

		/**
		 * Called when command is executed.
		 * 
		 * @param _container The container where the command is bound to.
		 * @throws XFormAlreadyOnStack The new form is already on the stack.
		 * @see com.belberen.mtf.foundation.presentation.ACommand#execute(com.belberen.mtf.foundation.presentation.IContainer)
		 */
		@Override
		public void execute(IContainer _container) throws XFormAlreadyOnStack
		{
			// Going back, so the load is not complete
			_efLoadComplete.setText("0");
			session.setGlobalVar("usr_cancel_flg", "true");
			frmMain.formReturn(); 
		}
	}

	/**
	 * A { ACommand }class that handles the FkeyDone functionality.
	 */
	private class FkeyDoneCommand extends ACommand
	{

		private static final long serialVersionUID = 0;

		/**
		 * Creates a new FkeyDone command.
		 */
		public FkeyDoneCommand()
		{
			super("cmdFkeyDone", "FkeyDone", "lblFkeyDone",
					'6');
		}

		/**
		 * Called when command is executed.
		 * 
		 * @param _container The container where the command is bound to.
		 * @throws XFormAlreadyOnStack The new form is already on the stack.
		 * @throws MocaException Thrown for any unhandled MOCA exception.
		 * @see com.belberen.mtf.foundation.presentation.ACommand#execute(com.belberen.mtf.foundation.presentation.IContainer)
		 */
		@Override
		public void execute(IContainer _container) throws MocaException,
				XFormAlreadyOnStack
		{
			if (performExitActions())
			{
				frmMain.formReturn();
			}
		}
	}
	
	/**
	 * Convenience method for updating form fields when refreshing the page for
	 * a load attribute that needs to be scanned.
	 */	
	private void setLoadFieldInitial(IEntryField formField)
	{
			formField.setVisible(true);
			formField.setEnabled(false);
			formField.setDataType(IEntryField.EMtfDataType.STRING);
			formField.clear();
			_loadAttributeCount++;
	}
	
	/**
	 * Method to set up form if the load is not fully prepared and we need to
	 * override the cross check and move the inventory.
	 * 
	 * @throws MocaException
	 */
	private void setupOverrideForm() throws MocaException
	{
		
		if (!_mlsCache.containsKey(INDICATE_COMP))
		{
			_mlsCache.put(INDICATE_COMP, getMlsCatalog(INDICATE_COMP));
		}
		_efPendReq.getAssociatedLabel().setText(_mlsCache.get(INDICATE_COMP));

		for (IEntryField curField : _loadAttrFields)
		{	
			setLoadFieldOverride(curField);
		}
		_efOverrideMode.setText("1");
		
		// Basically Asset Type field is only viewable in this scenario if
		// the enterprise setting for Asset Categories is Y. If so, it will 
		// already be populated.  If it isn't, then we need to have them enter
		// one to move it, and if asset categories aren't on at all, we just
		// move it.
		if (_efAssetTyp.isVisible() && !_efAssetTyp.isEnabled())
		{
			_efAssetTyp.setEnabled(true);
			_efAssetTyp.clear();
		}
		_efAssetTyp.setFocus();
		_efStopper.setEnabled(false);
		frmMain.refresh();
	}
	
	/**
	 * Convenience method for updating form fields when refreshing
	 * the page to indicate with a Y/N that an item has been loaded
	 * with the appropriate load attribute.
	 * 
	 */
	private void setLoadFieldOverride(IEntryField changedField)
	{
		if (changedField.isVisible())
		{
			changedField.getAssociatedLabel().setText(changedField.getAssociatedLabel().getText().trim() +  ":");
			changedField.setEnabled(true);
			changedField.setDataType(IEntryField.EMtfDataType.BOOLEAN);
			changedField.setText("0");
		}
	}
	
	/**
	 * Convenience method to position the load-fields to be appealing to the eye.
	 */
	private void positionLoadAttributes()
	{
		int row;
		int startRow;
		int col;
		int startCol = 1;
		boolean singleColumn = false;
		
		if (display.getWidth() == 20)
		{
			
			if (!_efAssetTyp.isVisible())
			{
				startRow = 6; 
			}
			else
			{
				startRow = 9;
			}			
			singleColumn = true;
		}
		else
		{
			if (!_efAssetTyp.isVisible())
			{
				startRow = 3; 
			}
			else
			{
				startRow = 4;
			}
			
			if (_loadAttributeCount <= 3)
			{
				singleColumn = true; 
			}
		}		
		
		col = startCol;
		row = startRow;
						
		// Align the Pending Requirements label
		CLabel curLabel = (CLabel)_efPendReq.getAssociatedLabel(); 
		curLabel.setRow(row);
		row++;
		
		for (IEntryField curField : _loadAttrFields)
		{
			if (curField.isVisible())
			{

				AWidget curWidget = (AWidget)curField;
				curLabel = (CLabel)curField.getAssociatedLabel();
				
				curLabel.setRow(row);
				curLabel.setColumn(col);
				curWidget.setRow(row);
				
				col += (curLabel.getText().length() + 1);
				curWidget.setColumn(col);
				
				if (singleColumn)
				{
					col = startCol;
					row++;
				}
				else if (col < 20)
				{
					col = 20;
				}
				else
				{
					col = startCol;
					row++;
				}
			}
		}
	}
	
	/**
	 * Convenience method to return the where clause for transferring the inventory.
	 */
	private String getLoadAttrClause()
	{
		StringBuffer loadClause = new StringBuffer();
		for (IEntryField curField : _loadAttrFields)
		{
			if (curField.isVisible())
			{
				loadClause.append(" and ");
				loadClause.append(curField.getTag());
				
				if (_efOverrideMode.getText().equals("0"))
				{
					loadClause.append(" = 1 ");
				}
				else
				{
					loadClause.append(" = ");
					loadClause.append(curField.getText());
				}
			}
		}
		return loadClause.toString();
	}
	
	/**
	 * Convenience method to do the exit actions.
	 * 
	 * @throws MocaException 
	 */
	private boolean performExitActions() throws MocaException
	{
		// first, if we are not in overriding mode and it is not completely loaded,
		// then either verify to keep loading or override.
						
		if (_efOverrideMode.getText().equals("0")
				&& frmMain.promptMessageYN(DLG_LOAD_FULLY_PREP) == 0)
		{
			setupOverrideForm();
			return false;
		}
		else
		{
			try
			{
				session
					.executeCommand(String
							.format("transfer inventory onto asset for shipping "
								+ "     where srcid = '%s'"
								+ "      and dstid = '%s'"
								+ "      and dst_asset_typ = '%s'"
								+ "      and wh_id = '%s'"
								+ "      %s ",
								escapeQuotes(_efLodnum.getText()),
								escapeQuotes(_efAssetId.getText()),
								escapeQuotes(_efAssetTyp.getText()),
								escapeQuotes(display
										.getVariable("global.wh_id")),
								getLoadAttrClause()));
			}
			catch (MocaException ex)
			{
				throw ex;
			}
			
			// Load is completed as load is transferred.
			_efLoadComplete.setText("1");
			
			if (_efAssetTyp.isVisible() && _efAssetTyp.getText().length() == 0)
			{
				_efLoadComplete.setText("0");
			}
			else if(_efOverrideMode.getText().equals("1"))
			{
				for (IEntryField ef: _loadAttrFields)
				{
					if (ef.isVisible() && ef.getText().equals("0"))
					{
						_efLoadComplete.setText("0");
					}
				}
			}
			
			return true;
		}
	}
	
	/**
	 * Doubles single quotes so the value stays inside a quoted MOCA string.
	 */
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Convenience method to get MLS strings from the RDT MLS catalog.
	 * 
	 * @throws MocaException 
	 */
	private String getMlsCatalog(String mlsId) throws MocaException
	{
		MocaResults rs = session.executeDSQL("  get rdt mls catalog "
                + "       where mls_id = ['" + mlsId + "']"
                + "        and prod_id = 'WM' "
                + "        and addon_id = '"
                + display.getSession().getGlobalVar("ADDON_ID") + "' "
                + "        and locale_id = '"
                + display.getVariable("global.locale_id") + "' "
                + "        and appl_id = 'dcsrdt' "
                + "        and frm_id = 'LOAD_PREPARATION'");
		
		rs.next();
		return rs.getString("mls_text");
	}
	
	/**
	 * Run Load Preparation Form Logic.
	 * 
	 * @throws XInvalidState
	 * @throws XInvalidRequest
	 * @throws XInvalidArg
	 * @throws XFailedRequest
	 * @throws XFormAlreadyOnStack
	 */
	@Override
	public void run() throws XInvalidState, XInvalidRequest, XInvalidArg,
			XFailedRequest, XFormAlreadyOnStack
	{
		frmMain.interact();
	}
}
