package uk.co.calvanex.system.jpos.services.rmi;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Client-side RMI stub for IFiscalPrinterControl13Ex. Instances stand in for the remote object, so
 * every interface call made through one travels over the RemoteRef held by RemoteStub. The class
 * is final, so no subclass can alter that dispatch.
 */
public final class FiscalPrinterControl13WrapperEx_Stub
    extends RemoteStub
    implements IFiscalPrinterControl13Ex, Remote
{

    /**
     * Each field holds the reflective Method for one interface operation, for use with the
     * four-argument RemoteRef.invoke. The fields are static, so they are resolved once when the
     * class is initialised and shared by every stub instance. The numeric suffix counts up from 0
     * in alphabetical order of method name; it is only part of the field name.
     */
    private static Method $method_addDirectIOListener_0;
    private static Method $method_addErrorListener_1;
    private static Method $method_addOutputCompleteListener_2;
    private static Method $method_addStatusUpdateListener_3;
    private static Method $method_beginFiscalDocument_4;
    private static Method $method_beginFiscalReceipt_5;
    private static Method $method_beginFixedOutput_6;
    private static Method $method_beginInsertion_7;
    private static Method $method_beginItemList_8;
    private static Method $method_beginNonFiscal_9;
    private static Method $method_beginRemoval_10;
    private static Method $method_beginTraining_11;
    private static Method $method_checkHealth_12;
    private static Method $method_claim_13;
    private static Method $method_clearError_14;
    private static Method $method_clearOutput_15;
    private static Method $method_close_16;
    private static Method $method_directIO_17;
    private static Method $method_endFiscalDocument_18;
    private static Method $method_endFiscalReceipt_19;
    private static Method $method_endFixedOutput_20;
    private static Method $method_endInsertion_21;
    private static Method $method_endItemList_22;
    private static Method $method_endNonFiscal_23;
    private static Method $method_endRemoval_24;
    private static Method $method_endTraining_25;
    private static Method $method_getAmountDecimalPlace_26;
    private static Method $method_getAsyncMode_27;
    private static Method $method_getCapAdditionalLines_28;
    private static Method $method_getCapAmountAdjustment_29;
    private static Method $method_getCapAmountNotPaid_30;
    private static Method $method_getCapCheckTotal_31;
    private static Method $method_getCapCoverSensor_32;
    private static Method $method_getCapDoubleWidth_33;
    private static Method $method_getCapDuplicateReceipt_34;
    private static Method $method_getCapFixedOutput_35;
    private static Method $method_getCapHasVatTable_36;
    private static Method $method_getCapIndependentHeader_37;
    private static Method $method_getCapItemList_38;
    private static Method $method_getCapJrnEmptySensor_39;
    private static Method $method_getCapJrnNearEndSensor_40;
    private static Method $method_getCapJrnPresent_41;
    private static Method $method_getCapNonFiscalMode_42;
    private static Method $method_getCapOrderAdjustmentFirst_43;
    private static Method $method_getCapPercentAdjustment_44;
    private static Method $method_getCapPositiveAdjustment_45;
    private static Method $method_getCapPowerLossReport_46;
    private static Method $method_getCapPowerReporting_47;
    private static Method $method_getCapPredefinedPaymentLines_48;
    private static Method $method_getCapRecEmptySensor_49;
    private static Method $method_getCapRecNearEndSensor_50;
    private static Method $method_getCapRecPresent_51;
    private static Method $method_getCapReceiptNotPaid_52;
    private static Method $method_getCapRemainingFiscalMemory_53;
    private static Method $method_getCapReservedWord_54;
    private static Method $method_getCapSetHeader_55;
    private static Method $method_getCapSetPOSID_56;
    private static Method $method_getCapSetStoreFiscalID_57;
    private static Method $method_getCapSetTrailer_58;
    private static Method $method_getCapSetVatTable_59;
    private static Method $method_getCapSlpEmptySensor_60;
    private static Method $method_getCapSlpFiscalDocument_61;
    private static Method $method_getCapSlpFullSlip_62;
    private static Method $method_getCapSlpNearEndSensor_63;
    private static Method $method_getCapSlpPresent_64;
    private static Method $method_getCapSlpValidation_65;
    private static Method $method_getCapSubAmountAdjustment_66;
    private static Method $method_getCapSubPercentAdjustment_67;
    private static Method $method_getCapSubtotal_68;
    private static Method $method_getCapTrainingMode_69;
    private static Method $method_getCapValidateJournal_70;
    private static Method $method_getCapXReport_71;
    private static Method $method_getCheckHealthText_72;
    private static Method $method_getCheckTotal_73;
    private static Method $method_getClaimed_74;
    private static Method $method_getCountryCode_75;
    private static Method $method_getCoverOpen_76;
    private static Method $method_getData_77;
    private static Method $method_getDate_78;
    private static Method $method_getDayOpened_79;
    private static Method $method_getDescriptionLength_80;
    private static Method $method_getDeviceControlDescription_81;
    private static Method $method_getDeviceControlVersion_82;
    private static Method $method_getDeviceEnabled_83;
    private static Method $method_getDeviceServiceDescription_84;
    private static Method $method_getDeviceServiceVersion_85;
    private static Method $method_getDuplicateReceipt_86;
    private static Method $method_getErrorLevel_87;
    private static Method $method_getErrorOutID_88;
    private static Method $method_getErrorState_89;
    private static Method $method_getErrorStation_90;
    private static Method $method_getErrorString_91;
    private static Method $method_getFlagWhenIdle_92;
    private static Method $method_getFreezeEvents_93;
    private static Method $method_getJrnEmpty_94;
    private static Method $method_getJrnNearEnd_95;
    /**
     * Defaults to false and becomes true only if the static block reaches its end without a
     * NoSuchMethodException. Read it together with the Method fields: when it is false, those
     * fields cannot be relied on.
     */
    private static boolean useNewInvoke;

    // Resolves every remote interface method; if the newer RemoteRef.invoke or any method
    // is missing, the stub falls back to the old invoke path.
    static {
        // Order matters here. The RemoteRef probe runs first and sets the flag, then the interface
        // lookups follow. A failure anywhere after the flag is set still lands in the catch, which
        // clears it again. Only NoSuchMethodException is caught. Any other exception thrown here,
        // such as a SecurityException from getMethod, makes class initialisation fail with
        // ExceptionInInitializerError.
        try {
            // The returned Method is discarded; only whether the lookup succeeds matters. If
            // RemoteRef has no invoke(Remote, Method, Object[], long), control jumps straight to
            // the catch and none of the fields below are assigned.
            RemoteRef.class.getMethod("invoke", new Class[] { Remote.class, Method.class, Object[].class, long.class });
            // This is set before the interface lookups. It stays true only if every getMethod call
            // below also succeeds.
            useNewInvoke = true;
            // getMethod matches declared parameter types exactly, not by assignability. The type
            // here must be IDirectIOListenerEx itself, not a subtype or the plain listener
            // interface, or the lookup throws. The same exactness applies to every lookup in this
            // block.
            $method_addDirectIOListener_0 = IFiscalPrinterControl13Ex.class.getMethod("addDirectIOListener", new Class[] { IDirectIOListenerEx.class });
            $method_addErrorListener_1 = IFiscalPrinterControl13Ex.class.getMethod("addErrorListener", new Class[] { IErrorListenerEx.class });
            $method_addOutputCompleteListener_2 = IFiscalPrinterControl13Ex.class.getMethod("addOutputCompleteListener", new Class[] { IOutputCompleteListenerEx.class });
            $method_addStatusUpdateListener_3 = IFiscalPrinterControl13Ex.class.getMethod("addStatusUpdateListener", new Class[] { IStatusUpdateListenerEx.class });
            $method_beginFiscalDocument_4 = IFiscalPrinterControl13Ex.class.getMethod("beginFiscalDocument", new Class[] { int.class });
            // Primitive and wrapper classes are distinct to getMethod. beginFiscalReceipt is
            // looked up with boolean.class; Boolean.class would not match it and would turn the
            // flag off.
            $method_beginFiscalReceipt_5 = IFiscalPrinterControl13Ex.class.getMethod("beginFiscalReceipt", new Class[] { boolean.class });
            // Parameter order is part of the match. (int, int) finds beginFixedOutput(int, int)
            // and no other overload with the same name.
            $method_beginFixedOutput_6 = IFiscalPrinterControl13Ex.class.getMethod("beginFixedOutput", new Class[] { int.class, int.class });
            $method_beginInsertion_7 = IFiscalPrinterControl13Ex.class.getMethod("beginInsertion", new Class[] { int.class });
            $method_beginItemList_8 = IFiscalPrinterControl13Ex.class.getMethod("beginItemList", new Class[] { int.class });
            // An empty Class array matches only the zero-parameter form of the method. If
            // beginNonFiscal gained parameters in the interface, this lookup would fail.
            $method_beginNonFiscal_9 = IFiscalPrinterControl13Ex.class.getMethod("beginNonFiscal", new Class[] {});
            $method_beginRemoval_10 = IFiscalPrinterControl13Ex.class.getMethod("beginRemoval", new Class[] { int.class });
            $method_beginTraining_11 = IFiscalPrinterControl13Ex.class.getMethod("beginTraining", new Class[] {});
            $method_checkHealth_12 = IFiscalPrinterControl13Ex.class.getMethod("checkHealth", new Class[] { int.class });
            $method_claim_13 = IFiscalPrinterControl13Ex.class.getMethod("claim", new Class[] { int.class });
            $method_clearError_14 = IFiscalPrinterControl13Ex.class.getMethod("clearError", new Class[] {});
            $method_clearOutput_15 = IFiscalPrinterControl13Ex.class.getMethod("clearOutput", new Class[] {});
            $method_close_16 = IFiscalPrinterControl13Ex.class.getMethod("close", new Class[] {});
            // The third parameter is declared as Object, so Object.class must be given here.
            // Passing the class of whatever callers actually send would not find the method.
            $method_directIO_17 = IFiscalPrinterControl13Ex.class.getMethod("directIO", new Class[] { int.class, int[].class, Object.class });
            $method_endFiscalDocument_18 = IFiscalPrinterControl13Ex.class.getMethod("endFiscalDocument", new Class[] {});
            $method_endFiscalReceipt_19 = IFiscalPrinterControl13Ex.class.getMethod("endFiscalReceipt", new Class[] { boolean.class });
            $method_endFixedOutput_20 = IFiscalPrinterControl13Ex.class.getMethod("endFixedOutput", new Class[] {});
            $method_endInsertion_21 = IFiscalPrinterControl13Ex.class.getMethod("endInsertion", new Class[] {});
            $method_endItemList_22 = IFiscalPrinterControl13Ex.class.getMethod("endItemList", new Class[] {});
            $method_endNonFiscal_23 = IFiscalPrinterControl13Ex.class.getMethod("endNonFiscal", new Class[] {});
            $method_endRemoval_24 = IFiscalPrinterControl13Ex.class.getMethod("endRemoval", new Class[] {});
            $method_endTraining_25 = IFiscalPrinterControl13Ex.class.getMethod("endTraining", new Class[] {});
            $method_getAmountDecimalPlace_26 = IFiscalPrinterControl13Ex.class.getMethod("getAmountDecimalPlace", new Class[] {});
            $method_getAsyncMode_27 = IFiscalPrinterControl13Ex.class.getMethod("getAsyncMode", new Class[] {});
            $method_getCapAdditionalLines_28 = IFiscalPrinterControl13Ex.class.getMethod("getCapAdditionalLines", new Class[] {});
            $method_getCapAmountAdjustment_29 = IFiscalPrinterControl13Ex.class.getMethod("getCapAmountAdjustment", new Class[] {});
            $method_getCapAmountNotPaid_30 = IFiscalPrinterControl13Ex.class.getMethod("getCapAmountNotPaid", new Class[] {});
            $method_getCapCheckTotal_31 = IFiscalPrinterControl13Ex.class.getMethod("getCapCheckTotal", new Class[] {});
            $method_getCapCoverSensor_32 = IFiscalPrinterControl13Ex.class.getMethod("getCapCoverSensor", new Class[] {});
            $method_getCapDoubleWidth_33 = IFiscalPrinterControl13Ex.class.getMethod("getCapDoubleWidth", new Class[] {});
            $method_getCapDuplicateReceipt_34 = IFiscalPrinterControl13Ex.class.getMethod("getCapDuplicateReceipt", new Class[] {});
            $method_getCapFixedOutput_35 = IFiscalPrinterControl13Ex.class.getMethod("getCapFixedOutput", new Class[] {});
            $method_getCapHasVatTable_36 = IFiscalPrinterControl13Ex.class.getMethod("getCapHasVatTable", new Class[] {});
            $method_getCapIndependentHeader_37 = IFiscalPrinterControl13Ex.class.getMethod("getCapIndependentHeader", new Class[] {});
            $method_getCapItemList_38 = IFiscalPrinterControl13Ex.class.getMethod("getCapItemList", new Class[] {});
            $method_getCapJrnEmptySensor_39 = IFiscalPrinterControl13Ex.class.getMethod("getCapJrnEmptySensor", new Class[] {});
            $method_getCapJrnNearEndSensor_40 = IFiscalPrinterControl13Ex.class.getMethod("getCapJrnNearEndSensor", new Class[] {});
            $method_getCapJrnPresent_41 = IFiscalPrinterControl13Ex.class.getMethod("getCapJrnPresent", new Class[] {});
            $method_getCapNonFiscalMode_42 = IFiscalPrinterControl13Ex.class.getMethod("getCapNonFiscalMode", new Class[] {});
            $method_getCapOrderAdjustmentFirst_43 = IFiscalPrinterControl13Ex.class.getMethod("getCapOrderAdjustmentFirst", new Class[] {});
            $method_getCapPercentAdjustment_44 = IFiscalPrinterControl13Ex.class.getMethod("getCapPercentAdjustment", new Class[] {});
            $method_getCapPositiveAdjustment_45 = IFiscalPrinterControl13Ex.class.getMethod("getCapPositiveAdjustment", new Class[] {});
            $method_getCapPowerLossReport_46 = IFiscalPrinterControl13Ex.class.getMethod("getCapPowerLossReport", new Class[] {});
            $method_getCapPowerReporting_47 = IFiscalPrinterControl13Ex.class.getMethod("getCapPowerReporting", new Class[] {});
            $method_getCapPredefinedPaymentLines_48 = IFiscalPrinterControl13Ex.class.getMethod("getCapPredefinedPaymentLines", new Class[] {});
            $method_getCapRecEmptySensor_49 = IFiscalPrinterControl13Ex.class.getMethod("getCapRecEmptySensor", new Class[] {});
            $method_getCapRecNearEndSensor_50 = IFiscalPrinterControl13Ex.class.getMethod("getCapRecNearEndSensor", new Class[] {});
            $method_getCapRecPresent_51 = IFiscalPrinterControl13Ex.class.getMethod("getCapRecPresent", new Class[] {});
            $method_getCapReceiptNotPaid_52 = IFiscalPrinterControl13Ex.class.getMethod("getCapReceiptNotPaid", new Class[] {});
            $method_getCapRemainingFiscalMemory_53 = IFiscalPrinterControl13Ex.class.getMethod("getCapRemainingFiscalMemory", new Class[] {});
            $method_getCapReservedWord_54 = IFiscalPrinterControl13Ex.class.getMethod("getCapReservedWord", new Class[] {});
            $method_getCapSetHeader_55 = IFiscalPrinterControl13Ex.class.getMethod("getCapSetHeader", new Class[] {});
            $method_getCapSetPOSID_56 = IFiscalPrinterControl13Ex.class.getMethod("getCapSetPOSID", new Class[] {});
            $method_getCapSetStoreFiscalID_57 = IFiscalPrinterControl13Ex.class.getMethod("getCapSetStoreFiscalID", new Class[] {});
            $method_getCapSetTrailer_58 = IFiscalPrinterControl13Ex.class.getMethod("getCapSetTrailer", new Class[] {});
            $method_getCapSetVatTable_59 = IFiscalPrinterControl13Ex.class.getMethod("getCapSetVatTable", new Class[] {});
            $method_getCapSlpEmptySensor_60 = IFiscalPrinterControl13Ex.class.getMethod("getCapSlpEmptySensor", new Class[] {});
            $method_getCapSlpFiscalDocument_61 = IFiscalPrinterControl13Ex.class.getMethod("getCapSlpFiscalDocument", new Class[] {});
            $method_getCapSlpFullSlip_62 = IFiscalPrinterControl13Ex.class.getMethod("getCapSlpFullSlip", new Class[] {});
            $method_getCapSlpNearEndSensor_63 = IFiscalPrinterControl13Ex.class.getMethod("getCapSlpNearEndSensor", new Class[] {});
            $method_getCapSlpPresent_64 = IFiscalPrinterControl13Ex.class.getMethod("getCapSlpPresent", new Class[] {});
            $method_getCapSlpValidation_65 = IFiscalPrinterControl13Ex.class.getMethod("getCapSlpValidation", new Class[] {});
            $method_getCapSubAmountAdjustment_66 = IFiscalPrinterControl13Ex.class.getMethod("getCapSubAmountAdjustment", new Class[] {});
            $method_getCapSubPercentAdjustment_67 = IFiscalPrinterControl13Ex.class.getMethod("getCapSubPercentAdjustment", new Class[] {});
            $method_getCapSubtotal_68 = IFiscalPrinterControl13Ex.class.getMethod("getCapSubtotal", new Class[] {});
            $method_getCapTrainingMode_69 = IFiscalPrinterControl13Ex.class.getMethod("getCapTrainingMode", new Class[] {});
            $method_getCapValidateJournal_70 = IFiscalPrinterControl13Ex.class.getMethod("getCapValidateJournal", new Class[] {});
            $method_getCapXReport_71 = IFiscalPrinterControl13Ex.class.getMethod("getCapXReport", new Class[] {});
            $method_getCheckHealthText_72 = IFiscalPrinterControl13Ex.class.getMethod("getCheckHealthText", new Class[] {});
            $method_getCheckTotal_73 = IFiscalPrinterControl13Ex.class.getMethod("getCheckTotal", new Class[] {});
            $method_getClaimed_74 = IFiscalPrinterControl13Ex.class.getMethod("getClaimed", new Class[] {});
            $method_getCountryCode_75 = IFiscalPrinterControl13Ex.class.getMethod("getCountryCode", new Class[] {});
            $method_getCoverOpen_76 = IFiscalPrinterControl13Ex.class.getMethod("getCoverOpen", new Class[] {});
            // Array parameters are matched by their array class. int[].class and String[].class
            // are different types from int.class and String.class, so all three positions must
            // agree with the interface declaration.
            $method_getData_77 = IFiscalPrinterControl13Ex.class.getMethod("getData", new Class[] { int.class, int[].class, String[].class });
            // getDate takes a single String[] and is looked up as such. A String parameter would
            // be a different signature and would not be found.
            $method_getDate_78 = IFiscalPrinterControl13Ex.class.getMethod("getDate", new Class[] { String[].class });
            $method_getDayOpened_79 = IFiscalPrinterControl13Ex.class.getMethod("getDayOpened", new Class[] {});
            $method_getDescriptionLength_80 = IFiscalPrinterControl13Ex.class.getMethod("getDescriptionLength", new Class[] {});
            $method_getDeviceControlDescription_81 = IFiscalPrinterControl13Ex.class.getMethod("getDeviceControlDescription", new Class[] {});
            $method_getDeviceControlVersion_82 = IFiscalPrinterControl13Ex.class.getMethod("getDeviceControlVersion", new Class[] {});
            $method_getDeviceEnabled_83 = IFiscalPrinterControl13Ex.class.getMethod("getDeviceEnabled", new Class[] {});
            $method_getDeviceServiceDescription_84 = IFiscalPrinterControl13Ex.class.getMethod("getDeviceServiceDescription", new Class[] {});
            $method_getDeviceServiceVersion_85 = IFiscalPrinterControl13Ex.class.getMethod("getDeviceServiceVersion", new Class[] {});
            $method_getDuplicateReceipt_86 = IFiscalPrinterControl13Ex.class.getMethod("getDuplicateReceipt", new Class[] {});
            $method_getErrorLevel_87 = IFiscalPrinterControl13Ex.class.getMethod("getErrorLevel", new Class[] {});
            $method_getErrorOutID_88 = IFiscalPrinterControl13Ex.class.getMethod("getErrorOutID", new Class[] {});
            $method_getErrorState_89 = IFiscalPrinterControl13Ex.class.getMethod("getErrorState", new Class[] {});
            $method_getErrorStation_90 = IFiscalPrinterControl13Ex.class.getMethod("getErrorStation", new Class[] {});
            $method_getErrorString_91 = IFiscalPrinterControl13Ex.class.getMethod("getErrorString", new Class[] {});
            $method_getFlagWhenIdle_92 = IFiscalPrinterControl13Ex.class.getMethod("getFlagWhenIdle", new Class[] {});
            $method_getFreezeEvents_93 = IFiscalPrinterControl13Ex.class.getMethod("getFreezeEvents", new Class[] {});
            $method_getJrnEmpty_94 = IFiscalPrinterControl13Ex.class.getMethod("getJrnEmpty", new Class[] {});
            $method_getJrnNearEnd_95 = IFiscalPrinterControl13Ex.class.getMethod("getJrnNearEnd", new Class[] {});
            $method_getMessageLength_96 = IFiscalPrinterControl13Ex.class.getMethod("getMessageLength", new Class[] {});
            $method_getNumHeaderLines_97 = IFiscalPrinterControl13Ex.class.getMethod("getNumHeaderLines", new Class[] {});
            $method_getNumTrailerLines_98 = IFiscalPrinterControl13Ex.class.getMethod("getNumTrailerLines", new Class[] {});
            $method_getNumVatRates_99 = IFiscalPrinterControl13Ex.class.getMethod("getNumVatRates", new Class[] {});
            $method_getOutputID_100 = IFiscalPrinterControl13Ex.class.getMethod("getOutputID", new Class[] {});
            $method_getPhysicalDeviceDescription_101 = IFiscalPrinterControl13Ex.class.getMethod("getPhysicalDeviceDescription", new Class[] {});
            $method_getPhysicalDeviceName_102 = IFiscalPrinterControl13Ex.class.getMethod("getPhysicalDeviceName", new Class[] {});
            $method_getPowerNotify_103 = IFiscalPrinterControl13Ex.class.getMethod("getPowerNotify", new Class[] {});
            $method_getPowerState_104 = IFiscalPrinterControl13Ex.class.getMethod("getPowerState", new Class[] {});
            $method_getPredefinedPaymentLines_105 = IFiscalPrinterControl13Ex.class.getMethod("getPredefinedPaymentLines", new Class[] {});
            $method_getPrinterState_106 = IFiscalPrinterControl13Ex.class.getMethod("getPrinterState", new Class[] {});
            $method_getQuantityDecimalPlaces_107 = IFiscalPrinterControl13Ex.class.getMethod("getQuantityDecimalPlaces", new Class[] {});
            $method_getQuantityLength_108 = IFiscalPrinterControl13Ex.class.getMethod("getQuantityLength", new Class[] {});
            $method_getRecEmpty_109 = IFiscalPrinterControl13Ex.class.getMethod("getRecEmpty", new Class[] {});
            $method_getRecNearEnd_110 = IFiscalPrinterControl13Ex.class.getMethod("getRecNearEnd", new Class[] {});
            $method_getRemainingFiscalMemory_111 = IFiscalPrinterControl13Ex.class.getMethod("getRemainingFiscalMemory", new Class[] {});
            $method_getReservedWord_112 = IFiscalPrinterControl13Ex.class.getMethod("getReservedWord", new Class[] {});
            $method_getSlipSelection_113 = IFiscalPrinterControl13Ex.class.getMethod("getSlipSelection", new Class[] {});
            $method_getSlpEmpty_114 = IFiscalPrinterControl13Ex.class.getMethod("getSlpEmpty", new Class[] {});
            $method_getSlpNearEnd_115 = IFiscalPrinterControl13Ex.class.getMethod("getSlpNearEnd", new Class[] {});
            $method_getState_116 = IFiscalPrinterControl13Ex.class.getMethod("getState", new Class[] {});
            // getTotalizer is looked up as (int, int, String[]). Reordering the two ints still
            // matches, but moving the array to another position would not.
            $method_getTotalizer_117 = IFiscalPrinterControl13Ex.class.getMethod("getTotalizer", new Class[] { int.class, int.class, String[].class });
            $method_getTrainingModeActive_118 = IFiscalPrinterControl13Ex.class.getMethod("getTrainingModeActive", new Class[] {});
            // getVatEntry is looked up as (int, int, int[]), the same shape as getTotalizer but
            // with an int[] in third place. The two must not be swapped when edited.
            $method_getVatEntry_119 = IFiscalPrinterControl13Ex.class.getMethod("getVatEntry", new Class[] { int.class, int.class, int[].class });
            $method_open_120 = IFiscalPrinterControl13Ex.class.getMethod("open", new Class[] { String.class });
            $method_printDuplicateReceipt_121 = IFiscalPrinterControl13Ex.class.getMethod("printDuplicateReceipt", new Class[] {});
            $method_printFiscalDocumentLine_122 = IFiscalPrinterControl13Ex.class.getMethod("printFiscalDocumentLine", new Class[] { String.class });
            $method_printFixedOutput_123 = IFiscalPrinterControl13Ex.class.getMethod("printFixedOutput", new Class[] { int.class, int.class, String.class });
            $method_printNormal_124 = IFiscalPrinterControl13Ex.class.getMethod("printNormal", new Class[] { int.class, String.class });
            $method_printPeriodicTotalsReport_125 = IFiscalPrinterControl13Ex.class.getMethod("printPeriodicTotalsReport", new Class[] { String.class, String.class });
            $method_printPowerLossReport_126 = IFiscalPrinterControl13Ex.class.getMethod("printPowerLossReport", new Class[] {});
            // This is the longest signature in the block: String, long, int, int, long, String.
            // For example, replacing either long with int, or giving five types instead of six,
            // makes this single lookup fail and sends the whole stub down the fallback path.
            $method_printRecItem_127 = IFiscalPrinterControl13Ex.class.getMethod("printRecItem", new Class[] { String.class, long.class, int.class, int.class, long.class, String.class });
            $method_printRecItemAdjustment_128 = IFiscalPrinterControl13Ex.class.getMethod("printRecItemAdjustment", new Class[] { int.class, String.class, long.class, int.class });
            $method_printRecMessage_129 = IFiscalPrinterControl13Ex.class.getMethod("printRecMessage", new Class[] { String.class });
            $method_printRecNotPaid_130 = IFiscalPrinterControl13Ex.class.getMethod("printRecNotPaid", new Class[] { String.class, long.class });
            $method_printRecRefund_131 = IFiscalPrinterControl13Ex.class.getMethod("printRecRefund", new Class[] { String.class, long.class, int.class });
            // printRecSubtotal is looked up with long.class. Any change in the width of that
            // parameter in the interface has to be mirrored here.
            $method_printRecSubtotal_132 = IFiscalPrinterControl13Ex.class.getMethod("printRecSubtotal", new Class[] { long.class });
            $method_printRecSubtotalAdjustment_133 = IFiscalPrinterControl13Ex.class.getMethod("printRecSubtotalAdjustment", new Class[] { int.class, String.class, long.class });
            $method_printRecTotal_134 = IFiscalPrinterControl13Ex.class.getMethod("printRecTotal", new Class[] { long.class, long.class, String.class });
            $method_printRecVoid_135 = IFiscalPrinterControl13Ex.class.getMethod("printRecVoid", new Class[] { String.class });
            // printRecVoidItem has the same first five types as printRecItem but ends with int
            // instead of String. The last element is what tells the two signatures apart.
            $method_printRecVoidItem_136 = IFiscalPrinterControl13Ex.class.getMethod("printRecVoidItem", new Class[] { String.class, long.class, int.class, int.class, long.class, int.class });
            $method_printReport_137 = IFiscalPrinterControl13Ex.class.getMethod("printReport", new Class[] { int.class, String.class, String.class });
            $method_printXReport_138 = IFiscalPrinterControl13Ex.class.getMethod("printXReport", new Class[] {});
            $method_printZReport_139 = IFiscalPrinterControl13Ex.class.getMethod("printZReport", new Class[] {});
            $method_release_140 = IFiscalPrinterControl13Ex.class.getMethod("release", new Class[] {});
            // Remove lookups use the same ...Ex listener types as the matching add lookups. If the
            // two pairs drift apart, only one side will be found.
            $method_removeDirectIOListener_141 = IFiscalPrinterControl13Ex.class.getMethod("removeDirectIOListener", new Class[] { IDirectIOListenerEx.class });
            $method_removeErrorListener_142 = IFiscalPrinterControl13Ex.class.getMethod("removeErrorListener", new Class[] { IErrorListenerEx.class });
            $method_removeOutputCompleteListener_143 = IFiscalPrinterControl13Ex.class.getMethod("removeOutputCompleteListener", new Class[] { IOutputCompleteListenerEx.class });
            $method_removeStatusUpdateListener_144 = IFiscalPrinterControl13Ex.class.getMethod("removeStatusUpdateListener", new Class[] { IStatusUpdateListenerEx.class });
            $method_resetPrinter_145 = IFiscalPrinterControl13Ex.class.getMethod("resetPrinter", new Class[] {});
            $method_setAsyncMode_146 = IFiscalPrinterControl13Ex.class.getMethod("setAsyncMode", new Class[] { boolean.class });
            $method_setCheckTotal_147 = IFiscalPrinterControl13Ex.class.getMethod("setCheckTotal", new Class[] { boolean.class });
            $method_setDate_148 = IFiscalPrinterControl13Ex.class.getMethod("setDate", new Class[] { String.class });
            $method_setDeviceEnabled_149 = IFiscalPrinterControl13Ex.class.getMethod("setDeviceEnabled", new Class[] { boolean.class });
            $method_setDuplicateReceipt_150 = IFiscalPrinterControl13Ex.class.getMethod("setDuplicateReceipt", new Class[] { boolean.class });
            $method_setFlagWhenIdle_151 = IFiscalPrinterControl13Ex.class.getMethod("setFlagWhenIdle", new Class[] { boolean.class });
            $method_setFreezeEvents_152 = IFiscalPrinterControl13Ex.class.getMethod("setFreezeEvents", new Class[] { boolean.class });
            // setHeaderLine and setTrailerLine share the shape (int, String, boolean). Each is
            // resolved by name, so copying one line to make the other needs the name changed as
            // well.
            $method_setHeaderLine_153 = IFiscalPrinterControl13Ex.class.getMethod("setHeaderLine", new Class[] { int.class, String.class, boolean.class });
            $method_setPOSID_154 = IFiscalPrinterControl13Ex.class.getMethod("setPOSID", new Class[] { String.class, String.class });
            $method_setPowerNotify_155 = IFiscalPrinterControl13Ex.class.getMethod("setPowerNotify", new Class[] { int.class });
            $method_setSlipSelection_156 = IFiscalPrinterControl13Ex.class.getMethod("setSlipSelection", new Class[] { int.class });
            $method_setStoreFiscalID_157 = IFiscalPrinterControl13Ex.class.getMethod("setStoreFiscalID", new Class[] { String.class });
            $method_setTrailerLine_158 = IFiscalPrinterControl13Ex.class.getMethod("setTrailerLine", new Class[] { int.class, String.class, boolean.class });
            // setVatTable is looked up with no parameters. This only matches if the interface
            // declares it that way.
            $method_setVatTable_159 = IFiscalPrinterControl13Ex.class.getMethod("setVatTable", new Class[] {});
            $method_setVatValue_160 = IFiscalPrinterControl13Ex.class.getMethod("setVatValue", new Class[] { int.class, String.class });
            $method_verifyItem_161 = IFiscalPrinterControl13Ex.class.getMethod("verifyItem", new Class[] { String.class, int.class });
        } catch (NoSuchMethodException e) {
            // Assignments are not rolled back on failure. Fields assigned before the failing
            // lookup keep their Method values, and those after it stay null. Clearing the flag is
            // what marks the set as unusable.
            useNewInvoke = false;
        }
    }

}
