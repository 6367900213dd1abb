package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.server.RemoteStub;

/**
 * RMI client stub for {@link IFiscalPrinterControl13Ex}. Holds the table of remote
 * operation signatures and the cached reflection handles for each remote method
 * that the stub can invoke.
 */
public final class FiscalPrinterControl13WrapperEx_Stub
    extends RemoteStub
    implements IFiscalPrinterControl13Ex,
               Remote
{
    /**
     * Signature table for the older RMI call form, where a call is identified by its position in
     * this array. The position is the operation number, so the server side must hold the same list
     * in the same order. Inserting, removing or reordering an entry shifts every later number and
     * sends calls to the wrong method. Entries run in ascending order of method name by plain
     * String comparison, so upper case sorts before lower case: getCapRecPresent comes before
     * getCapReceiptNotPaid, and setVatTable before setVatValue. Each string must match the
     * interface method exactly, including the return type, the name, the fully qualified parameter
     * types and the ", " separators. Positions also line up with the numeric suffix of the Method
     * fields below; for example, entry 16 is "void close()" and pairs with $method_close_16.
     */
    private static final java.rmi.server.Operation[] operations
        = new java.rmi.server.Operation[] {
                new java.rmi.server.Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
                new java.rmi.server.Operation("void addErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
                new java.rmi.server.Operation("void addOutputCompleteListener(uk.co.calvanex.system.jpos.services.rmi.IOutputCompleteListenerEx)"),
                new java.rmi.server.Operation("void addStatusUpdateListener(uk.co.calvanex.system.jpos.services.rmi.IStatusUpdateListenerEx)"),
                new java.rmi.server.Operation("void beginFiscalDocument(int)"),
                new java.rmi.server.Operation("void beginFiscalReceipt(boolean)"),
                new java.rmi.server.Operation("void beginFixedOutput(int, int)"),
                new java.rmi.server.Operation("void beginInsertion(int)"),
                new java.rmi.server.Operation("void beginItemList(int)"),
                new java.rmi.server.Operation("void beginNonFiscal()"),
                new java.rmi.server.Operation("void beginRemoval(int)"),
                new java.rmi.server.Operation("void beginTraining()"),
                new java.rmi.server.Operation("void checkHealth(int)"),
                new java.rmi.server.Operation("void claim(int)"),
                new java.rmi.server.Operation("void clearError()"),
                new java.rmi.server.Operation("void clearOutput()"),
                new java.rmi.server.Operation("void close()"),
                new java.rmi.server.Operation("void directIO(int, int[], java.lang.Object)"),
                new java.rmi.server.Operation("void endFiscalDocument()"),
                new java.rmi.server.Operation("void endFiscalReceipt(boolean)"),
                new java.rmi.server.Operation("void endFixedOutput()"),
                new java.rmi.server.Operation("void endInsertion()"),
                new java.rmi.server.Operation("void endItemList()"),
                new java.rmi.server.Operation("void endNonFiscal()"),
                new java.rmi.server.Operation("void endRemoval()"),
                new java.rmi.server.Operation("void endTraining()"),
                new java.rmi.server.Operation("int getAmountDecimalPlace()"),
                new java.rmi.server.Operation("boolean getAsyncMode()"),
                new java.rmi.server.Operation("boolean getCapAdditionalLines()"),
                new java.rmi.server.Operation("boolean getCapAmountAdjustment()"),
                new java.rmi.server.Operation("boolean getCapAmountNotPaid()"),
                new java.rmi.server.Operation("boolean getCapCheckTotal()"),
                new java.rmi.server.Operation("boolean getCapCoverSensor()"),
                new java.rmi.server.Operation("boolean getCapDoubleWidth()"),
                new java.rmi.server.Operation("boolean getCapDuplicateReceipt()"),
                new java.rmi.server.Operation("boolean getCapFixedOutput()"),
                new java.rmi.server.Operation("boolean getCapHasVatTable()"),
                new java.rmi.server.Operation("boolean getCapIndependentHeader()"),
                new java.rmi.server.Operation("boolean getCapItemList()"),
                new java.rmi.server.Operation("boolean getCapJrnEmptySensor()"),
                new java.rmi.server.Operation("boolean getCapJrnNearEndSensor()"),
                new java.rmi.server.Operation("boolean getCapJrnPresent()"),
                new java.rmi.server.Operation("boolean getCapNonFiscalMode()"),
                new java.rmi.server.Operation("boolean getCapOrderAdjustmentFirst()"),
                new java.rmi.server.Operation("boolean getCapPercentAdjustment()"),
                new java.rmi.server.Operation("boolean getCapPositiveAdjustment()"),
                new java.rmi.server.Operation("boolean getCapPowerLossReport()"),
                new java.rmi.server.Operation("int getCapPowerReporting()"),
                new java.rmi.server.Operation("boolean getCapPredefinedPaymentLines()"),
                new java.rmi.server.Operation("boolean getCapRecEmptySensor()"),
                new java.rmi.server.Operation("boolean getCapRecNearEndSensor()"),
                new java.rmi.server.Operation("boolean getCapRecPresent()"),
                new java.rmi.server.Operation("boolean getCapReceiptNotPaid()"),
                new java.rmi.server.Operation("boolean getCapRemainingFiscalMemory()"),
                new java.rmi.server.Operation("boolean getCapReservedWord()"),
                new java.rmi.server.Operation("boolean getCapSetHeader()"),
                new java.rmi.server.Operation("boolean getCapSetPOSID()"),
                new java.rmi.server.Operation("boolean getCapSetStoreFiscalID()"),
                new java.rmi.server.Operation("boolean getCapSetTrailer()"),
                new java.rmi.server.Operation("boolean getCapSetVatTable()"),
                new java.rmi.server.Operation("boolean getCapSlpEmptySensor()"),
                new java.rmi.server.Operation("boolean getCapSlpFiscalDocument()"),
                new java.rmi.server.Operation("boolean getCapSlpFullSlip()"),
                new java.rmi.server.Operation("boolean getCapSlpNearEndSensor()"),
                new java.rmi.server.Operation("boolean getCapSlpPresent()"),
                new java.rmi.server.Operation("boolean getCapSlpValidation()"),
                new java.rmi.server.Operation("boolean getCapSubAmountAdjustment()"),
                new java.rmi.server.Operation("boolean getCapSubPercentAdjustment()"),
                new java.rmi.server.Operation("boolean getCapSubtotal()"),
                new java.rmi.server.Operation("boolean getCapTrainingMode()"),
                new java.rmi.server.Operation("boolean getCapValidateJournal()"),
                new java.rmi.server.Operation("boolean getCapXReport()"),
                new java.rmi.server.Operation("java.lang.String getCheckHealthText()"),
                new java.rmi.server.Operation("boolean getCheckTotal()"),
                new java.rmi.server.Operation("boolean getClaimed()"),
                new java.rmi.server.Operation("int getCountryCode()"),
                new java.rmi.server.Operation("boolean getCoverOpen()"),
                new java.rmi.server.Operation("void getData(int, int[], java.lang.String[])"),
                new java.rmi.server.Operation("void getDate(java.lang.String[])"),
                new java.rmi.server.Operation("boolean getDayOpened()"),
                new java.rmi.server.Operation("int getDescriptionLength()"),
                new java.rmi.server.Operation("java.lang.String getDeviceControlDescription()"),
                new java.rmi.server.Operation("int getDeviceControlVersion()"),
                new java.rmi.server.Operation("boolean getDeviceEnabled()"),
                new java.rmi.server.Operation("java.lang.String getDeviceServiceDescription()"),
                new java.rmi.server.Operation("int getDeviceServiceVersion()"),
                new java.rmi.server.Operation("boolean getDuplicateReceipt()"),
                new java.rmi.server.Operation("int getErrorLevel()"),
                new java.rmi.server.Operation("int getErrorOutID()"),
                new java.rmi.server.Operation("int getErrorState()"),
                new java.rmi.server.Operation("int getErrorStation()"),
                new java.rmi.server.Operation("java.lang.String getErrorString()"),
                new java.rmi.server.Operation("boolean getFlagWhenIdle()"),
                new java.rmi.server.Operation("boolean getFreezeEvents()"),
                new java.rmi.server.Operation("boolean getJrnEmpty()"),
                new java.rmi.server.Operation("boolean getJrnNearEnd()"),
                new java.rmi.server.Operation("int getMessageLength()"),
                new java.rmi.server.Operation("int getNumHeaderLines()"),
                new java.rmi.server.Operation("int getNumTrailerLines()"),
                new java.rmi.server.Operation("int getNumVatRates()"),
                new java.rmi.server.Operation("int getOutputID()"),
                new java.rmi.server.Operation("java.lang.String getPhysicalDeviceDescription()"),
                new java.rmi.server.Operation("java.lang.String getPhysicalDeviceName()"),
                new java.rmi.server.Operation("int getPowerNotify()"),
                new java.rmi.server.Operation("int getPowerState()"),
                new java.rmi.server.Operation("java.lang.String getPredefinedPaymentLines()"),
                new java.rmi.server.Operation("int getPrinterState()"),
                new java.rmi.server.Operation("int getQuantityDecimalPlaces()"),
                new java.rmi.server.Operation("int getQuantityLength()"),
                new java.rmi.server.Operation("boolean getRecEmpty()"),
                new java.rmi.server.Operation("boolean getRecNearEnd()"),
                new java.rmi.server.Operation("int getRemainingFiscalMemory()"),
                new java.rmi.server.Operation("java.lang.String getReservedWord()"),
                new java.rmi.server.Operation("int getSlipSelection()"),
                new java.rmi.server.Operation("boolean getSlpEmpty()"),
                new java.rmi.server.Operation("boolean getSlpNearEnd()"),
                new java.rmi.server.Operation("int getState()"),
                new java.rmi.server.Operation("void getTotalizer(int, int, java.lang.String[])"),
                new java.rmi.server.Operation("boolean getTrainingModeActive()"),
                new java.rmi.server.Operation("void getVatEntry(int, int, int[])"),
                new java.rmi.server.Operation("void open(java.lang.String)"),
                new java.rmi.server.Operation("void printDuplicateReceipt()"),
                new java.rmi.server.Operation("void printFiscalDocumentLine(java.lang.String)"),
                new java.rmi.server.Operation("void printFixedOutput(int, int, java.lang.String)"),
                new java.rmi.server.Operation("void printNormal(int, java.lang.String)"),
                new java.rmi.server.Operation("void printPeriodicTotalsReport(java.lang.String, java.lang.String)"),
                new java.rmi.server.Operation("void printPowerLossReport()"),
                new java.rmi.server.Operation("void printRecItem(java.lang.String, long, int, int, long, java.lang.String)"),
                new java.rmi.server.Operation("void printRecItemAdjustment(int, java.lang.String, long, int)"),
                new java.rmi.server.Operation("void printRecMessage(java.lang.String)"),
                new java.rmi.server.Operation("void printRecNotPaid(java.lang.String, long)"),
                new java.rmi.server.Operation("void printRecRefund(java.lang.String, long, int)"),
                new java.rmi.server.Operation("void printRecSubtotal(long)"),
                new java.rmi.server.Operation("void printRecSubtotalAdjustment(int, java.lang.String, long)"),
                new java.rmi.server.Operation("void printRecTotal(long, long, java.lang.String)"),
                new java.rmi.server.Operation("void printRecVoid(java.lang.String)"),
                new java.rmi.server.Operation("void printRecVoidItem(java.lang.String, long, int, int, long, int)"),
                new java.rmi.server.Operation("void printReport(int, java.lang.String, java.lang.String)"),
                new java.rmi.server.Operation("void printXReport()"),
                new java.rmi.server.Operation("void printZReport()"),
                new java.rmi.server.Operation("void release()"),
                new java.rmi.server.Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
                new java.rmi.server.Operation("void removeErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
                new java.rmi.server.Operation("void removeOutputCompleteListener(uk.co.calvanex.system.jpos.services.rmi.IOutputCompleteListenerEx)"),
                new java.rmi.server.Operation("void removeStatusUpdateListener(uk.co.calvanex.system.jpos.services.rmi.IStatusUpdateListenerEx)"),
                new java.rmi.server.Operation("void resetPrinter()"),
                new java.rmi.server.Operation("void setAsyncMode(boolean)"),
                new java.rmi.server.Operation("void setCheckTotal(boolean)"),
                new java.rmi.server.Operation("void setDate(java.lang.String)"),
                new java.rmi.server.Operation("void setDeviceEnabled(boolean)"),
                new java.rmi.server.Operation("void setDuplicateReceipt(boolean)"),
                new java.rmi.server.Operation("void setFlagWhenIdle(boolean)"),
                new java.rmi.server.Operation("void setFreezeEvents(boolean)"),
                new java.rmi.server.Operation("void setHeaderLine(int, java.lang.String, boolean)"),
                new java.rmi.server.Operation("void setPOSID(java.lang.String, java.lang.String)"),
                new java.rmi.server.Operation("void setPowerNotify(int)"),
                new java.rmi.server.Operation("void setSlipSelection(int)"),
                new java.rmi.server.Operation("void setStoreFiscalID(java.lang.String)"),
                new java.rmi.server.Operation("void setTrailerLine(int, java.lang.String, boolean)"),
                new java.rmi.server.Operation("void setVatTable()"),
                new java.rmi.server.Operation("void setVatValue(int, java.lang.String)"),
                new java.rmi.server.Operation("void verifyItem(java.lang.String, int)")
    };
    
    /**
     * Sent with each call of the older form so the receiving side can check that both ends agree
     * on the same set of operations. The value must equal the one held on the server side. If the
     * operation list changes, both must change together, or calls are rejected instead of
     * dispatched.
     */
    private static final long interfaceHash = 5512829585896287744L;
    
    /**
     * The stub travels by serialization when it is bound, looked up or passed to a client, so the
     * copies on both JVMs must carry this same value. A different value makes deserialization fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    
    /**
     * A static boolean with no initializer, so it is false until assigned. The class keeps state
     * for both RemoteRef call forms: the operations table with interfaceHash for the older one,
     * and the Method fields for the form that takes a Method and its hash.
     */
    private static boolean useNewInvoke;
    /**
     * One cached reflection handle per remote method, numbered by the method's position in
     * operations, and each suffix must match that position. The fields are static and not final,
     * so every stub instance shares them and they stay null until assigned. Adding a method to the
     * interface means adding its entry at the sorted position in operations and renumbering every
     * later field here.
     */
    private static java.lang.reflect.Method $method_addDirectIOListener_0;
    private static java.lang.reflect.Method $method_addErrorListener_1;
    private static java.lang.reflect.Method $method_addOutputCompleteListener_2;
    private static java.lang.reflect.Method $method_addStatusUpdateListener_3;
    private static java.lang.reflect.Method $method_beginFiscalDocument_4;
    private static java.lang.reflect.Method $method_beginFiscalReceipt_5;
    private static java.lang.reflect.Method $method_beginFixedOutput_6;
    private static java.lang.reflect.Method $method_beginInsertion_7;
    private static java.lang.reflect.Method $method_beginItemList_8;
    private static java.lang.reflect.Method $method_beginNonFiscal_9;
    private static java.lang.reflect.Method $method_beginRemoval_10;
    private static java.lang.reflect.Method $method_beginTraining_11;
    private static java.lang.reflect.Method $method_checkHealth_12;
    private static java.lang.reflect.Method $method_claim_13;
    private static java.lang.reflect.Method $method_clearError_14;
    private static java.lang.reflect.Method $method_clearOutput_15;
    private static java.lang.reflect.Method $method_close_16;
    /**
     * The Object argument and the int[] are marshalled with the call, so the Object must be
     * serializable or itself a remote object. Otherwise the call fails with a MarshalException
     * before it reaches the server.
     */
    private static java.lang.reflect.Method $method_directIO_17;
    private static java.lang.reflect.Method $method_endFiscalDocument_18;
    private static java.lang.reflect.Method $method_endFiscalReceipt_19;
    private static java.lang.reflect.Method $method_endFixedOutput_20;
    private static java.lang.reflect.Method $method_endInsertion_21;
    private static java.lang.reflect.Method $method_endItemList_22;
    private static java.lang.reflect.Method $method_endNonFiscal_23;
    private static java.lang.reflect.Method $method_endRemoval_24;
    private static java.lang.reflect.Method $method_endTraining_25;
    private static java.lang.reflect.Method $method_getAmountDecimalPlace_26;
    private static java.lang.reflect.Method $method_getAsyncMode_27;
    private static java.lang.reflect.Method $method_getCapAdditionalLines_28;
    private static java.lang.reflect.Method $method_getCapAmountAdjustment_29;
    private static java.lang.reflect.Method $method_getCapAmountNotPaid_30;
    private static java.lang.reflect.Method $method_getCapCheckTotal_31;
    private static java.lang.reflect.Method $method_getCapCoverSensor_32;
    private static java.lang.reflect.Method $method_getCapDoubleWidth_33;
    private static java.lang.reflect.Method $method_getCapDuplicateReceipt_34;
    private static java.lang.reflect.Method $method_getCapFixedOutput_35;
    private static java.lang.reflect.Method $method_getCapHasVatTable_36;
    private static java.lang.reflect.Method $method_getCapIndependentHeader_37;
    private static java.lang.reflect.Method $method_getCapItemList_38;
    private static java.lang.reflect.Method $method_getCapJrnEmptySensor_39;
    private static java.lang.reflect.Method $method_getCapJrnNearEndSensor_40;
    private static java.lang.reflect.Method $method_getCapJrnPresent_41;
    private static java.lang.reflect.Method $method_getCapNonFiscalMode_42;
    private static java.lang.reflect.Method $method_getCapOrderAdjustmentFirst_43;
    private static java.lang.reflect.Method $method_getCapPercentAdjustment_44;
    private static java.lang.reflect.Method $method_getCapPositiveAdjustment_45;
    private static java.lang.reflect.Method $method_getCapPowerLossReport_46;
    private static java.lang.reflect.Method $method_getCapPowerReporting_47;
    private static java.lang.reflect.Method $method_getCapPredefinedPaymentLines_48;
    private static java.lang.reflect.Method $method_getCapRecEmptySensor_49;
    private static java.lang.reflect.Method $method_getCapRecNearEndSensor_50;
    private static java.lang.reflect.Method $method_getCapRecPresent_51;
    private static java.lang.reflect.Method $method_getCapReceiptNotPaid_52;
    private static java.lang.reflect.Method $method_getCapRemainingFiscalMemory_53;
    private static java.lang.reflect.Method $method_getCapReservedWord_54;
    private static java.lang.reflect.Method $method_getCapSetHeader_55;
    private static java.lang.reflect.Method $method_getCapSetPOSID_56;
    private static java.lang.reflect.Method $method_getCapSetStoreFiscalID_57;
    private static java.lang.reflect.Method $method_getCapSetTrailer_58;
    private static java.lang.reflect.Method $method_getCapSetVatTable_59;
    private static java.lang.reflect.Method $method_getCapSlpEmptySensor_60;
    private static java.lang.reflect.Method $method_getCapSlpFiscalDocument_61;
    private static java.lang.reflect.Method $method_getCapSlpFullSlip_62;
    private static java.lang.reflect.Method $method_getCapSlpNearEndSensor_63;
    private static java.lang.reflect.Method $method_getCapSlpPresent_64;
    private static java.lang.reflect.Method $method_getCapSlpValidation_65;
    private static java.lang.reflect.Method $method_getCapSubAmountAdjustment_66;
    private static java.lang.reflect.Method $method_getCapSubPercentAdjustment_67;
    private static java.lang.reflect.Method $method_getCapSubtotal_68;
    private static java.lang.reflect.Method $method_getCapTrainingMode_69;
    private static java.lang.reflect.Method $method_getCapValidateJournal_70;
    private static java.lang.reflect.Method $method_getCapXReport_71;
    private static java.lang.reflect.Method $method_getCheckHealthText_72;
    private static java.lang.reflect.Method $method_getCheckTotal_73;
    private static java.lang.reflect.Method $method_getClaimed_74;
    private static java.lang.reflect.Method $method_getCountryCode_75;
    private static java.lang.reflect.Method $method_getCoverOpen_76;
    private static java.lang.reflect.Method $method_getData_77;
    private static java.lang.reflect.Method $method_getDate_78;
    private static java.lang.reflect.Method $method_getDayOpened_79;
    private static java.lang.reflect.Method $method_getDescriptionLength_80;
    private static java.lang.reflect.Method $method_getDeviceControlDescription_81;
    private static java.lang.reflect.Method $method_getDeviceControlVersion_82;
    private static java.lang.reflect.Method $method_getDeviceEnabled_83;
    private static java.lang.reflect.Method $method_getDeviceServiceDescription_84;
    private static java.lang.reflect.Method $method_getDeviceServiceVersion_85;
    private static java.lang.reflect.Method $method_getDuplicateReceipt_86;
    private static java.lang.reflect.Method $method_getErrorLevel_87;
    private static java.lang.reflect.Method $method_getErrorOutID_88;
    private static java.lang.reflect.Method $method_getErrorState_89;
    private static java.lang.reflect.Method $method_getErrorStation_90;
    private static java.lang.reflect.Method $method_getErrorString_91;
    private static java.lang.reflect.Method $method_getFlagWhenIdle_92;
    private static java.lang.reflect.Method $method_getFreezeEvents_93;
    private static java.lang.reflect.Method $method_getJrnEmpty_94;
    private static java.lang.reflect.Method $method_getJrnNearEnd_95;
    private static java.lang.reflect.Method $method_getMessageLength_96;
    private static java.lang.reflect.Method $method_getNumHeaderLines_97;
    private static java.lang.reflect.Method $method_getNumTrailerLines_98;
    private static java.lang.reflect.Method $method_getNumVatRates_99;
    private static java.lang.reflect.Method $method_getOutputID_100;
    private static java.lang.reflect.Method $method_getPhysicalDeviceDescription_101;
    private static java.lang.reflect.Method $method_getPhysicalDeviceName_102;
    private static java.lang.reflect.Method $method_getPowerNotify_103;
    private static java.lang.reflect.Method $method_getPowerState_104;
    private static java.lang.reflect.Method $method_getPredefinedPaymentLines_105;
    private static java.lang.reflect.Method $method_getPrinterState_106;
    private static java.lang.reflect.Method $method_getQuantityDecimalPlaces_107;
    private static java.lang.reflect.Method $method_getQuantityLength_108;
    private static java.lang.reflect.Method $method_getRecEmpty_109;
    private static java.lang.reflect.Method $method_getRecNearEnd_110;
    private static java.lang.reflect.Method $method_getRemainingFiscalMemory_111;
    private static java.lang.reflect.Method $method_getReservedWord_112;
    private static java.lang.reflect.Method $method_getSlipSelection_113;
    private static java.lang.reflect.Method $method_getSlpEmpty_114;
    private static java.lang.reflect.Method $method_getSlpNearEnd_115;
    private static java.lang.reflect.Method $method_getState_116;
    private static java.lang.reflect.Method $method_getTotalizer_117;
    private static java.lang.reflect.Method $method_getTrainingModeActive_118;
    private static java.lang.reflect.Method $method_getVatEntry_119;
    private static java.lang.reflect.Method $method_open_120;
    private static java.lang.reflect.Method $method_printDuplicateReceipt_121;
    private static java.lang.reflect.Method $method_printFiscalDocumentLine_122;
    private static java.lang.reflect.Method $method_printFixedOutput_123;
    private static java.lang.reflect.Method $method_printNormal_124;
    private static java.lang.reflect.Method $method_printPeriodicTotalsReport_125;
    private static java.lang.reflect.Method $method_printPowerLossReport_126;
    private static java.lang.reflect.Method $method_printRecItem_127;
    private static java.lang.reflect.Method $method_printRecItemAdjustment_128;
    private static java.lang.reflect.Method $method_printRecMessage_129;
    private static java.lang.reflect.Method $method_printRecNotPaid_130;
    private static java.lang.reflect.Method $method_printRecRefund_131;
    private static java.lang.reflect.Method $method_printRecSubtotal_132;
    private static java.lang.reflect.Method $method_printRecSubtotalAdjustment_133;
    private static java.lang.reflect.Method $method_printRecTotal_134;
    private static java.lang.reflect.Method $method_printRecVoid_135;
    private static java.lang.reflect.Method $method_printRecVoidItem_136;
    private static java.lang.reflect.Method $method_printReport_137;
    private static java.lang.reflect.Method $method_printXReport_138;
    private static java.lang.reflect.Method $method_printZReport_139;
    private static java.lang.reflect.Method $method_release_140;
    private static java.lang.reflect.Method $method_removeDirectIOListener_141;
    private static java.lang.reflect.Method $method_removeErrorListener_142;
    private static java.lang.reflect.Method $method_removeOutputCompleteListener_143;
    private static java.lang.reflect.Method $method_removeStatusUpdateListener_144;
    private static java.lang.reflect.Method $method_resetPrinter_145;
    private static java.lang.reflect.Method $method_setAsyncMode_146;
    private static java.lang.reflect.Method $method_setCheckTotal_147;
    private static java.lang.reflect.Method $method_setDate_148;
    private static java.lang.reflect.Method $method_setDeviceEnabled_149;
    private static java.lang.reflect.Method $method_setDuplicateReceipt_150;
    private static java.lang.reflect.Method $method_setFlagWhenIdle_151;
    private static java.lang.reflect.Method $method_setFreezeEvents_152;
    private static java.lang.reflect.Method $method_setHeaderLine_153;
    private static java.lang.reflect.Method $method_setPOSID_154;
    private static java.lang.reflect.Method $method_setPowerNotify_155;
    private static java.lang.reflect.Method $method_setSlipSelection_156;
    private static java.lang.reflect.Method $method_setStoreFiscalID_157;
    private static java.lang.reflect.Method $method_setTrailerLine_158;
    private static java.lang.reflect.Method $method_setVatTable_159;
    private static java.lang.reflect.Method $method_setVatValue_160;
    /**
     * The highest index is 161, so operations holds 162 entries, and this last field must stay
     * paired with the last entry, "void verifyItem(java.lang.String, int)".
     */
    private static java.lang.reflect.Method $method_verifyItem_161;
}
