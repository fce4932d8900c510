package com.belberen.wmd;

/**
 * This class is another collection of constants used by the WMD code
 */
public class WMDErrors {

	// BEGIN PLACE HOLDERS
	/**
	 * eOK
	 */
	public static final int eOK										= 0;

	/**
	 * eSRV_NO_ROWS_AFFECTED
	 */
	public static final int eSRV_NO_ROWS_AFFECTED					= 510;

	/**
	 * eDB_NO_ROWS_AFFECTED
	 */
	public static final int eDB_NO_ROWS_AFFECTED					= -1403;

	/**
	 * eINT_INVALID_ASSET_TYP
	 */
	public static final int eINT_INVALID_ASSET_TYP					= 11106;
	
	/**
	 * eDB_UNIQUE_CONS_VIO
	 */
	public static final int eDB_UNIQUE_CONS_VIO					= -1;
	// END PLACE HOLDERS

	/**
	 * eINVALID_ARGS
	 */
	public static final int eINVALID_ARGS							= 3;

	/**
	 * eINT_NO_VALIDATE
	 */
	public static final int eINT_NO_VALIDATE						= 10003;
	
	/**
	 * eINT_RCV_NO_RCVINFO
	 */
	public static final int eINT_RCV_NO_RCVINFO 					= 10020;

	/**
	 * eINT_WOULD_MIX
	 */
	public static final int eINT_WOULD_MIX 							= 10022;

	/**
	 * eINT_ASSIGNED_OVERLAP
	 */
	public static final int eINT_ASSIGNED_OVERLAP					= 10047;

	/**
	 * eINT_MISSING_POLDAT
	 */
	public static final int eINT_MISSING_POLDAT 					= 10058;

	/**
	 * eINT_OVER_RECEIPT_DISALLOWED
	 */
	public static final int eINT_OVER_RECEIPT_DISALLOWED			 = 10070;

	/**
	 * eINT_SRCLOC_NOT_FOUND
	 */
	public static final int eINT_SRCLOC_NOT_FOUND					= 10186;

	/**
	 * eINT_INVALID_LOCATION
	 */
	public static final int eINT_INVALID_LOCATION					= 10241;

	/**
	 * eINT_INVALID_STOLOC
	 */
	public static final int eINT_INVALID_STOLOC						= 10200;

	/**
	 * eINT_INVALID_PRTNUM
	 */
	public static final int eINT_INVALID_PRTNUM						= 10203;

	/**
	 * eINT_INVALID_WAREHOUSE_ID
	 */
	public static final int eINT_INVALID_WAREHOUSE_ID				= 10641;

	/**
	 * eINT_PENDING_OR_NOT_EMPTY
	 */
	public static final int eINT_PENDING_OR_NOT_EMPTY				= 10284;

	/**
	 * eINT_INVALID_MIXING_RULES
	 */
	public static final int eINT_INVALID_MIXING_RULES				= 10287;

	/**
	 * eINT_BAD_RESOURCE_CODE
	 */
	public static final int eINT_BAD_RESOURCE_CODE					= 10296;

	/**
	 * eINT_XDOCK_EXISTS
	 */
	public static final int eINT_XDOCK_EXISTS						= 10325;

	/**
	 * eINT_CNS_EXCEEDS_DLV
	 */
	public static final int eINT_CNS_EXCEEDS_DLV					= 10390;

	/**
	 * eINT_CANT_RECEIVE_AGAINST_CLOSED_TRUCK
	 */
	public static final int eINT_CANT_RECEIVE_AGAINST_CLOSED_TRUCK	= 10419;

	/**
	 * eINT_CANT_REVERSE_AGAINST_CLOSED_TRUCK
	 */
	public static final int eINT_CANT_REVERSE_AGAINST_CLOSED_TRUCK	= 10420;

	/**
	 * eINT_RCVLIN_INVDTL_MISMATCH
	 */
	public static final int eINT_RCVLIN_INVDTL_MISMATCH				= 10472;

	/**
	 * eINT_NO_ALLOW_UNEXPECTED_STATUS
	 */
	public static final int eINT_NO_ALLOW_UNEXPECTED_STATUS			= 10725;

	/**
	 * eINT_PICK_REL_REPLENS_EXIST
	 */
	public static final int eINT_PICK_REL_REPLENS_EXIST 			= 10115;

	/**
	 * eINT_INVALID_AREA_FOR_SHIP_STAGING_OVERRIDE
	 */
	public static final int eINT_INVALID_AREA_FOR_SHIP_STAGING_OVERRIDE = 11370;

	/**
	 * eINT_STGLOC_IS_OVERRIDEN_OR_OVERRIDING
	 */
	public static final int eINT_STGLOC_IS_OVERRIDEN_OR_OVERRIDING		= 11398;
	
	/**
	 * eINT_PACKOUT_CONTAINER_ID_REQUIRED
	 */
	public static final int eINT_PACKOUT_CONTAINER_ID_REQUIRED			= 11435;

	/**
	 * eINT_PARM_MISMATCH
	 */
	public static final int eINT_PARM_MISMATCH 						= 10172;

	/**
	 * eINT_INVALID_INVENTORY_IDENTIFIER
	 */
	public static final int eINT_INVALID_INVENTORY_IDENTIFIER				 = 10323;

	/**
	 * eINT_INV_NOT_DLV
	 */
	public static final int eINT_INV_NOT_DLV 					= 10383;

	/**
	 * eINT_NO_SERIAL_NUMBER_TO_CAPTURE
	 */
	public static final int eINT_NO_SERIAL_NUMBER_TO_CAPTURE	= 10741;

	/**
	 * eINT_INTL_ORD_NON_INTL_CAR
	 */
	public static final int eINT_INTL_ORD_NON_INTL_CAR 				= 10748;

	/**
	 * eINT_UNMATCHED_CATCH_QTY
	 */
	public static final int eINT_UNMATCHED_CATCH_QTY 				= 11127;

	/**
	 * eINT_FINISH_GOODS_NOT_DLV
	 */
	public static final int eINT_FINISH_GOODS_NOT_DLV 				= 11472;

	/**
	 * eINT_WORK_ORDER_NOT_STARTED
	 */
	public static final int eINT_WORK_ORDER_NOT_STARTED 			= 11248;

	/**
	 * eINT_DISASS_EXCEEDS_DLV 
	 */
	public static final int eINT_DISASS_EXCEEDS_DLV 				= 11476;

	/**
	 * eINT_INVALID_ITEM_ATTRIBUTES
	 */
	public static final int eINT_INVALID_ITEM_ATTRIBUTES 			= 11485;

	/**
	 * eINT_INVALID_WORK_ORDER_FOR_MOVEMENT
	 */
	public static final int eINT_INVALID_WORK_ORDER_FOR_MOVEMENT	= 11265;

	/**
	 * eINT_DEFAULT_STAGING_LOCATION_REQUIRED
	 */
	public static final int eINT_DEFAULT_STAGING_LOCATION_REQUIRED	= 11268;

	/**
	 * eINT_MAX_CNS_QTY_TOL
	 */
	public static final int eINT_MAX_CNS_QTY_TOL						= 10388;

	/**
	 * eINT_MIN_CNS_QTY_TOL
	 */
	public static final int eINT_MIN_CNS_QTY_TOL						= 10724;

	/**
	 * eINT_MAX_PRD_QTY_TOL
	 */
	public static final int eINT_MAX_PRD_QTY_TOL						= 10389;

	/**
	 * eINT_CATCH_QTY_NOT_WITHIN_TOLERANCES
	 */
	public static final int eINT_CATCH_QTY_NOT_WITHIN_TOLERANCES		= 10468;

	/**
	 * eINVALID_DOCK_DOOR
	 */
	public static final int eINVALID_DOCK_DOOR 							 	= 10509;

	/**
	 * eINT_CLIENT_ID_REQUIRED_FOR_WRKLIST
	 */
	public static final int eINT_CLIENT_ID_REQUIRED_FOR_WRKLIST		= 10743;

	/**
	 * eINT_WKOREV_REQUIRED_FOR_WRKLIST
	 */
	public static final int eINT_WKOREV_REQUIRED_FOR_WRKLIST		= 11041;

	/**
	 * eFOUND_SOME_INVENTORY_SHOULD_NOT_BE_LOAD_FIRST
	 */
	public static final int eFOUND_SOME_INVENTORY_SHOULD_NOT_BE_LOAD_FIRST 	= 11004;

	/**
	 * ERR_NO_STPSEQ_FOR_INV 
	 */
	public static final int ERR_NO_STPSEQ_FOR_INV		= 11049;

	/**
	 * eINT_INVALID_LOAD_NUMBER
	 */
	public static final int eINT_INVALID_LOAD_NUMBER	= 10845;

	/**
	 * eINT_INVALID_SUB_NUMBER
	 */
	public static final int eINT_INVALID_SUB_NUMBER		= 10902;

	/**
	 * eINT_EXISTS_SUB_NUMBER
	 */
	public static final int eINT_EXISTS_SUB_NUMBER		= 10903;

	/**
	 * eINVALID_UOMCOD_FOR_CYCLE_COUNT 
	 */
	public static final int eINVALID_UOMCOD_FOR_CYCLE_COUNT		= 11131;

	/**
	 * eINT_INVALID_SUB_SRC_ID 
	 */
	public static final int eINT_INVALID_SUB_SRC_ID			= 11318;

	/**
	 * eINT_INVALID_DTL_SRC_ID
	 */
	public static final int eINT_INVALID_DTL_SRC_ID			= 11319;

	/**
	 * eINT_SPLIT_TRN_NOT_ALLOWED 
	 */
	public static final int eINT_SPLIT_TRN_NOT_ALLOWED		= 11159;

	/**
	 * eINT_COMPLETED_CARTON 
	 */
	public static final int eINT_COMPLETED_CARTON		= 11169;

	/**
	 * eINT_COMPLETED_LOAD 
	 */
	public static final int eINT_COMPLETED_LOAD		= 11513;

	/**
	 * eINT_INV_STOP_SEQ 
	 */
	public static final int eINT_INV_STOP_SEQ	= 11204;

	/**
	 * eINT_ADD_INV_EXISTS_NOT_READY_TO_LOAD 
	 */
	public static final int eINT_ADD_INV_EXISTS_NOT_READY_TO_LOAD	= 11207;

	/**
	 * eINT_PRODUCT_WONT_FIT_IN_LOCATION 
	 */
	public static final int eINT_PRODUCT_WONT_FIT_IN_LOCATION	= 10473;

	/**
	 * eINT_INVALID_LODNUM_SLOT
	 */
	public static final int eINT_INVALID_LODNUM_SLOT	= 11302;

	/**
	 * eINT_PICKING_NOT_CMP_FOR_SLOT
	 */
	public static final int eINT_PICKING_NOT_CMP_FOR_SLOT	= 11303;

	/**
	 * eINT_NOT_ALL_SLOT_SCANNED 
	 */
	public static final int eINT_NOT_ALL_SLOT_SCANNED	= 11305;

	/**
	 * eINT_NOT_ENOUGH_QUANTITY 
	 */
	public static final int eINT_NOT_ENOUGH_QUANTITY	= 11428;

	/**
	 * eINT_BTO_AUDIT_FAILED 
	 */
	public static final int eINT_BTO_AUDIT_FAILED	= 11306;

	/**
	 * eINT_INVENTORY_NOT_ON_DEVICE
	 */
	public static final int eINT_INVENTORY_NOT_ON_DEVICE	= 10495;

	/**
	 * eINT_MISSING_PARTS 
	 */
	public static final int eINT_MISSING_PARTS	= 11347;

	/**
	 * eINT_STOP_NOT_FULLY_LOADED
	 */
	public static final int eINT_STOP_NOT_FULLY_LOADED	= 10037;

	/**
	 * eINT_PEND_REPL_WITH_PRIOR_SEQ_EXISTS_IN_LIST
	 */
	public static final int eINT_PEND_REPL_WITH_PRIOR_SEQ_EXISTS_IN_LIST	= 10807;

	/**
	 * eTRLR_NOT_AT_DOCK_DOOR 
	 */
	public static final int eTRLR_NOT_AT_DOCK_DOOR	= 10453;

	/**
	 * eINT_LOD_LIMIT_EXCEEDED 
	 */
	public static final int eINT_LOD_LIMIT_EXCEEDED		= 11403;

	/**
	 * eINT_INVALID_ARG 
	 */
	public static final int eINT_INVALID_ARG		= 10230;

	/**
	 * eINT_CARTON_IN_COMPLETE_FOR_LIST 
	 */
	public static final int eINT_CARTON_IN_COMPLETE_FOR_LIST	= 11459;

	/**
	 * eINT_INV_STOP_SEQ_LOAD_BY_BUILDING
	 */
	public static final int eINT_INV_STOP_SEQ_LOAD_BY_BUILDING	= 11456;
	
	/**
	 * eINT_INVALID_IDENTIFIER_TRAILER_MAP
	 */
	public static final int eINT_INVALID_IDENTIFIER_TRAILER_MAP = 11486;

	/**
	 * eINT_INVALID_IDENTIFIER
	 */
	public static final int eINT_INVALID_IDENTIFIER = 11493;
	
	/**
	 * eINT_INVALID_PALLETCTL_REPLAN_STATUS
	 */
	public static final int eINT_INVALID_PALLETCTL_REPLAN_STATUS 			= 11496;

	/**
	 * eINV_EXISTS_ON_TRLR
	 */
	public static final int eINV_EXISTS_ON_TRLR	= 11128;

	/**
	 * eINT_NOT_ENOUGH_ARGUMENTS
	 */
	public static final int eINT_NOT_ENOUGH_ARGUMENTS	= 11569;
	
	/**
	 * eINT_REQUIRED_SCANNING_INVTID
	 */
	public static final int eINT_REQUIRED_SCANNING_INVTID	= 11573;
	
	/**
	 * eINT_LOC_CURRENTLY_FULL
	 */
	public static final int eINT_LOC_CURRENTLY_FULL	= 10521;

	/**
	 * eINT_INVENTORY_IS_PICKED
	 */
	public static final int eINT_INVENTORY_IS_PICKED = 11589;
	
	/**
	 * eINT_REQ_PARAM_MISSING
	 */
	public static final int eINT_REQ_PARAM_MISSING	= 10006;

	/**
	 * eINT_NO_AVAIL_QTY
	 */
	public static final int eINT_NO_AVAIL_QTY	= 10178;

	/**
	 * eINT_UNABLE_TO_UNLOAD_MASTER_RECEIPT
	 */
	public static final int eINT_UNABLE_TO_UNLOAD_MASTER_RECEIPT = 11602;

	/**
	 * eINT_RECOVER_FROM_LOST_DISABLED
	 */
	public static final int eINT_RECOVER_FROM_LOST_DISABLED = 11605;

	/**
	 * eINT_CANNOT_CHANGE_DESTINATION
	 */
	public static final int eINT_CANNOT_CHANGE_DESTINATION	= 11599;
	
	/**
	 * eINT_NO_ALLOCATABLE_LINE
	 */
	public static final int eINT_NO_ALLOCATABLE_LINE = 11383;
	
	/**
	 * eINT_SHIPMENT_IN_ALLOCATING
	 */
	public static final int eINT_SHIPMENT_IN_ALLOCATING = 11568;
	/**
	 * eINT_NO_INVENTORY
	 */
	public static final int eINT_NO_INVENTORY	= 10174;
	
	/**
	 * eINT_INVALID_SHIPMENT
	 */
	public static final int eINT_INVALID_SHIPMENT	= 10297;

	/**
	 * eINT_CANT_REVERSE_RECEIPT_INVENTORY_ON_HOLD
	 */
	public static final int eINT_CANT_REVERSE_RECEIPT_INVENTORY_ON_HOLD	= 10665;

	/**
	 * eVALID_SHIP_ID_WAS_GENERATED
	 */
	public static final int eVALID_SHIP_ID_WAS_GENERATED = 11007;

	/**
	 * eINT_FAILED_TO_CREATE_ASYNC_RESOURCE
	 */
	public static final int eINT_FAILED_TO_CREATE_ASYNC_RESOURCE = 11630;
	
	/**
	 * eINT_CANNOT_MIX_PICKED_NONPICKED_INV
	 */
	public static final int eINT_CANNOT_MIX_PICKED_NONPICKED_INV = 10786;
	
	/**
	 * eINT_SHIP_ID_NOT_YET_STAGED
	 */
	public static final int eINT_SHIP_ID_NOT_YET_STAGED	= 10283;
	
	/**
	 * eSTOP_COMPLETE             
	 */
	public static final int eSTOP_COMPLETE             = 10488;

	/**
	 * eINT_GLOM_EMPTY_DEST_FAILED
	 */
	public static final int eINT_GLOM_EMPTY_DEST_FAILED = 10052;

	/**
	 * eINT_INVALID_CHECK_DIGIT
	 */
	public static final int eINT_INVALID_CHECK_DIGIT = 11674;
	
	/**
	 * eINT_SHIP_ID_NOT_READY_TO_STAGE
	 */
	public static final int eINT_SHIP_ID_NOT_READY_TO_STAGE	= 10039;

	/**
	 * eINT_SHIP_ID_ALREADY_STAGED
	 */
	public static final int eINT_SHIP_ID_ALREADY_STAGED	= 10303;

	/**
	 * eINT_RESCOD_ALREADY_ASSIGNED
	 */
	public static final int eINT_RESCOD_ALREADY_ASSIGNED = 10330;

	/**
	 * eINT_SHIP_ID_IS_LOADED
	 */
	public static final int eINT_SHIP_ID_IS_LOADED	= 10043;
	
	/**
	 * eINVENTORY_NOT_IN_THIS_WAREHOUSE
	 */
	public static final int eINVENTORY_NOT_IN_THIS_WAREHOUSE	= 11006;
	
	/**
	 * eINT_STOLOC_ALREADY_ALLOCATED
	 */
	public static final int eINT_STOLOC_ALREADY_ALLOCATED	= 10046;

	/**
	 * eINT_MIXED_LOAD
	 */
	public static final int eINT_MIXED_LOAD	= 10045;
	
	/**
	 * eINT_NO_SUITABLE_LOCATION
	 */
	public static final int eINT_NO_SUITABLE_LOCATION = 11125;

	/**
	 * eINT_IDENTIFIER_ALREADY_EXISTS
	 */
	public static final int eINT_IDENTIFIER_ALREADY_EXISTS	= 10072;

	/**
	 * eINT_UCC128_ALREADY_APPLIED
	 */
	public static final int eINT_UCC128_ALREADY_APPLIED	= 10067;

	/**
	 * eINT_WOULD_MIX_UCCLBL
	 */
	public static final int eINT_WOULD_MIX_UCCLBL	= 10069;

	/**
	 * eINT_INVALID_UCCLBL
	 */
	public static final int eINT_INVALID_UCCLBL	= 10197;

	/**
	 * eINT_MIXED_UCC_LABELING
	 */
	public static final int eINT_MIXED_UCC_LABELING	= 10068;

	/**
	 * eINT_INVALID_WRKARE
	 */
	public static final int eINT_INVALID_WRKARE	= 10224;
	
	/**
	 * eINT_INVALID_VEHTYP
	 */
	public static final int eINT_INVALID_VEHTYP	= 10228;
	
	/**
	 * eINT_DEV_WRKARE_NOT_AUTH
	 */
	public static final int eINT_DEV_WRKARE_NOT_AUTH = 10104;

	/**
	 * eINT_INVALID_RFTMOD
	 */
	public static final int eINT_INVALID_RFTMOD = 10408;
	
	/**
	 * eINT_RESET_LOC_FAILED_DUE_TO_AREA
	 */
	public static final int eINT_RESET_LOC_FAILED_DUE_TO_AREA	= 10098;

	/**
	 * eINT_INVENTORY_ISNOT_MIXED_PART
	 */
	public static final int eINT_INVENTORY_ISNOT_MIXED_PART	= 10744;
	
	/**
	 * eINT_INVALID_TRAILER_LOCATION
	 */
	public static final int eINT_INVALID_TRAILER_LOCATION	= 10490;
	
	/**
	 * eINT_CANNOT_MOVE_BUSY_TRAILER 
	 */
	public static final int eINT_CANNOT_MOVE_BUSY_TRAILER	= 10485;

	/**
	 * eINT_ORD_LIN_ALREADY_ASSIGNED
	 */
	public static final int eINT_ORD_LIN_ALREADY_ASSIGNED = 11338;

	 /**
	  * eINT_UNABLE_TO_CLOSE_WITH_DISCREPANCIES
	  */
	public static final int eINT_UNABLE_TO_CLOSE_WITH_DISCREPANCIES = 11554;

	/**
	 * eMISS_ARG_WH_ID
	 */
	public static final int eMISS_ARG_WH_ID	= 11033;
	
	/**
	 * eMOVE_TRLR_BETWEEN_WHS
	 */
	public static final int eMOVE_TRLR_BETWEEN_WHS	= 11054;

	/**
	 * ePAL_SRCLOC_NOTMATCH_PICK_SRCLOC 
	 */
	public static final int ePAL_SRCLOC_NOTMATCH_PICK_SRCLOC = 10531;
	
	/**
	 * eSTOP_SEQ_LOWER_CMPL_STOP 
	 */
	public static final int eSTOP_SEQ_LOWER_CMPL_STOP = 10602;	
	
	/**
	 * eSAL_DOES_NOT_EXIST_SHIP_ID 
	 */
	public static final int eSAL_DOES_NOT_EXIST_SHIP_ID = 35352;
}
