package uk.co.calvanex.system.jpos.services.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import jpos.JposException;

/**
 * RMI client stub for {@link IFiscalPrinterControl13Ex}. Holds the table of remote
 * operation signatures and the cached reflection handles for each remote method
 * that the stub can invoke.
 *
 * Client-side RMI stub for IFiscalPrinterControl13Ex. Instances stand in for the remote object, so
 * every interface call made through one travels over the RemoteRef held by RemoteStub. The class
 * is final, so no subclass can alter that dispatch.
 *
 * Stub class for remote object FiscalPrinterControl13WrapperEx
 */
public final class FiscalPrinterControl13WrapperEx_Stub
    extends RemoteStub
    implements IFiscalPrinterControl13Ex,
               Remote
{
    /**
     * Signature table in alphabetical order of method name. An entry's index is the operation
     * number the matching method passes to newCall, so entry 0 is addDirectIOListener and entry
     * 161 is verifyItem. Inserting or removing an entry shifts every later index, so the
     * hard-coded numbers in the methods below would all have to move with it for calls to reach
     * the intended remote method.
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
                new java.rmi.server.Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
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
                new java.rmi.server.Operation("java.lang.Object getData(int, int[], java.lang.String[])[]"),
                new java.rmi.server.Operation("java.lang.String getDate(java.lang.String[])[]"),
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
                new java.rmi.server.Operation("java.lang.String getTotalizer(int, int, java.lang.String[])[]"),
                new java.rmi.server.Operation("boolean getTrainingModeActive()"),
                new java.rmi.server.Operation("int getVatEntry(int, int, int[])[]"),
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
     * Holds the same value that every numbered-path method passes as the hash argument of newCall.
     * It identifies the interface as a whole, unlike the per-method longs used on the reflective
     * path.
     */
    private static final long interfaceHash = 5512829585896287744L;
    
    /**
     * Fixes the serialized-form version of this stub class; RemoteStub instances are serializable,
     * and this value must match on both ends for a stub to deserialize.
     */
    private static final long serialVersionUID = 2L;
    
    // Selects the reflective invoke path over the operation-number call path
    // When set, calls go through the reflective Method handles below instead of the operations table
    /**
     * A static boolean with no initializer, so it is false until assigned. The class keeps state
     * for both RemoteRef call forms: the operations table with interfaceHash for the older one,
     * and the Method fields for the form that takes a Method and its hash.
     *
     * Defaults to false and becomes true only if the static block reaches its end without a
     * NoSuchMethodException. Read it together with the Method fields: when it is false, those
     * fields cannot be relied on.
     *
     * This flag is static, so one setting picks the call path for every call through every
     * instance. When false, each method uses the newCall, invoke, done sequence with an operation
     * number.
     *
     * Picks one of two RemoteRef calling conventions for every method in this class. When true, a
     * call goes through invoke with a Method, its argument array and that method's own hash. When
     * false, it uses newCall with an operation number into operations and the interface hash shared
     * by all methods. The field is static, so one setting covers every instance.
     *
     * When true, calls go through RemoteRef.invoke with a reflected Method, boxed arguments and a
     * per-method long. When false, they go through newCall with an operation number and a long
     * shared by all methods. Every method carries both paths, so a change to one path must be made
     * in the other.
     *
     * Chooses between the two RMI call styles. When true, calls go through ref.invoke with a
     * Method and a per-method hash. When false, they go through newCall with an operation index
     * and the shared hash, and the stub writes the arguments itself.
     */
    private static boolean useNewInvoke;
    /**
     * One cached reflection handle per remote method, numbered by the method's position in
     * operations, and each suffix must match that position. The fields are static and not final,
     * so every stub instance shares them and they stay null until assigned. Adding a method to the
     * interface means adding its entry at the sorted position in operations and renumbering every
     * later field here.
     *
     * Each field holds the reflective Method for one interface operation, for use with the
     * four-argument RemoteRef.invoke. The fields are static, so they are resolved once when the
     * class is initialised and shared by every stub instance. The numeric suffix counts up from 0
     * in alphabetical order of method name; it is only part of the field name.
     *
     * The numeric suffix on each Method field equals the operation number that the same method
     * passes to newCall. Keep the two in step when adding or reordering methods.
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
     * Handle for directIO, resolved with the parameter classes int, int[] and Object. The
     * reflective argument array built in directIO must follow that same order.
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
    /**
     * Handle for getData, resolved with int, int[] and String[]; the two arrays travel as objects
     * on both paths.
     */
    private static java.lang.reflect.Method $method_getData_77;
    /**
     * Handle for getDate, whose single String[] parameter is both the input and, by way of the
     * return value, the output.
     */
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
    /**
     * Handle for getTotalizer, resolved with int, int and String[]; its position, 117, is also the
     * index that getTotalizer passes to newCall.
     */
    private static java.lang.reflect.Method $method_getTotalizer_117;
    private static java.lang.reflect.Method $method_getTrainingModeActive_118;
    /**
     * Handle for getVatEntry, resolved with int, int and int[], in the order its argument array is
     * built.
     */
    private static java.lang.reflect.Method $method_getVatEntry_119;
    private static java.lang.reflect.Method $method_open_120;
    private static java.lang.reflect.Method $method_printDuplicateReceipt_121;
    private static java.lang.reflect.Method $method_printFiscalDocumentLine_122;
    private static java.lang.reflect.Method $method_printFixedOutput_123;
    private static java.lang.reflect.Method $method_printNormal_124;
    private static java.lang.reflect.Method $method_printPeriodicTotalsReport_125;
    private static java.lang.reflect.Method $method_printPowerLossReport_126;
    /**
     * Handle for printRecItem, the six-parameter method whose long and int arguments are
     * interleaved. The Class array used in its lookup fixes that interleaving.
     */
    private static java.lang.reflect.Method $method_printRecItem_127;
    private static java.lang.reflect.Method $method_printRecItemAdjustment_128;
    private static java.lang.reflect.Method $method_printRecMessage_129;
    private static java.lang.reflect.Method $method_printRecNotPaid_130;
    private static java.lang.reflect.Method $method_printRecRefund_131;
    private static java.lang.reflect.Method $method_printRecSubtotal_132;
    private static java.lang.reflect.Method $method_printRecSubtotalAdjustment_133;
    private static java.lang.reflect.Method $method_printRecTotal_134;
    private static java.lang.reflect.Method $method_printRecVoid_135;
    /**
     * Handle for printRecVoidItem, which also takes six mixed parameters, ending in an int where
     * printRecItem ends in a String.
     */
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
     * Last handle, number 161, matching the final entry of operations. A new method sorting after
     * verifyItem would take number 162, both here and in the table.
     */
    private static java.lang.reflect.Method $method_verifyItem_161;

    // Resolves every remote interface method; if the newer RemoteRef.invoke or any method
    // is missing, the stub falls back to the old invoke path.
    static {
        // A single try covers the RemoteRef probe and every interface lookup, so any one failure
        // switches the whole class to the numbered path.
        try {
            // Probes RemoteRef for the four-argument invoke(Remote, Method, Object[], long). On a
            // runtime whose RemoteRef lacks it, getMethod throws NoSuchMethodException and control
            // jumps straight to the catch, leaving every Method field null.
            RemoteRef.class.getMethod("invoke", new Class[] { Remote.class, Method.class, Object[].class, long.class });
            // Set before the interface lookups, so the catch has to reset it if one of them fails.
            // Otherwise methods would call invoke with a null Method field.
            useNewInvoke = true;
            // Each lookup names the exact parameter classes of the interface method. A mismatch in
            // either the name or the parameter types makes getMethod throw NoSuchMethodException,
            // which ends the block in the catch.
            $method_addDirectIOListener_0 = IFiscalPrinterControl13Ex.class.getMethod("addDirectIOListener", new Class[] { IDirectIOListenerEx.class });
            $method_addErrorListener_1 = IFiscalPrinterControl13Ex.class.getMethod("addErrorListener", new Class[] { IErrorListenerEx.class });
            $method_addOutputCompleteListener_2 = IFiscalPrinterControl13Ex.class.getMethod("addOutputCompleteListener", new Class[] { IOutputCompleteListenerEx.class });
            $method_addStatusUpdateListener_3 = IFiscalPrinterControl13Ex.class.getMethod("addStatusUpdateListener", new Class[] { IStatusUpdateListenerEx.class });
            $method_beginFiscalDocument_4 = IFiscalPrinterControl13Ex.class.getMethod("beginFiscalDocument", new Class[] { int.class });
            $method_beginFiscalReceipt_5 = IFiscalPrinterControl13Ex.class.getMethod("beginFiscalReceipt", new Class[] { boolean.class });
            $method_beginFixedOutput_6 = IFiscalPrinterControl13Ex.class.getMethod("beginFixedOutput", new Class[] { int.class, int.class });
            $method_beginInsertion_7 = IFiscalPrinterControl13Ex.class.getMethod("beginInsertion", new Class[] { int.class });
            $method_beginItemList_8 = IFiscalPrinterControl13Ex.class.getMethod("beginItemList", new Class[] { int.class });
            // A method without parameters is looked up with an empty Class array, which matches
            // only the zero-argument overload.
            $method_beginNonFiscal_9 = IFiscalPrinterControl13Ex.class.getMethod("beginNonFiscal", new Class[] {});
            $method_beginRemoval_10 = IFiscalPrinterControl13Ex.class.getMethod("beginRemoval", new Class[] { int.class });
            $method_beginTraining_11 = IFiscalPrinterControl13Ex.class.getMethod("beginTraining", new Class[] {});
            $method_checkHealth_12 = IFiscalPrinterControl13Ex.class.getMethod("checkHealth", new Class[] { int.class });
            $method_claim_13 = IFiscalPrinterControl13Ex.class.getMethod("claim", new Class[] { int.class });
            $method_clearError_14 = IFiscalPrinterControl13Ex.class.getMethod("clearError", new Class[] {});
            $method_clearOutput_15 = IFiscalPrinterControl13Ex.class.getMethod("clearOutput", new Class[] {});
            $method_close_16 = IFiscalPrinterControl13Ex.class.getMethod("close", new Class[] {});
            // The parameter order int, int[], Object here must match both the directIO signature
            // in operations and the argument array built in directIO.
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
            // getData is resolved by its three parameter types; an overload with different
            // parameters would not be picked up by this lookup.
            $method_getData_77 = IFiscalPrinterControl13Ex.class.getMethod("getData", new Class[] { int.class, int[].class, String[].class });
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
            // getTotalizer takes two ints and then a String[]. The same order is used for the
            // boxed arguments on the reflective path and for the writes on the numbered path.
            $method_getTotalizer_117 = IFiscalPrinterControl13Ex.class.getMethod("getTotalizer", new Class[] { int.class, int.class, String[].class });
            $method_getTrainingModeActive_118 = IFiscalPrinterControl13Ex.class.getMethod("getTrainingModeActive", new Class[] {});
            $method_getVatEntry_119 = IFiscalPrinterControl13Ex.class.getMethod("getVatEntry", new Class[] { int.class, int.class, int[].class });
            $method_open_120 = IFiscalPrinterControl13Ex.class.getMethod("open", new Class[] { String.class });
            $method_printDuplicateReceipt_121 = IFiscalPrinterControl13Ex.class.getMethod("printDuplicateReceipt", new Class[] {});
            $method_printFiscalDocumentLine_122 = IFiscalPrinterControl13Ex.class.getMethod("printFiscalDocumentLine", new Class[] { String.class });
            $method_printFixedOutput_123 = IFiscalPrinterControl13Ex.class.getMethod("printFixedOutput", new Class[] { int.class, int.class, String.class });
            $method_printNormal_124 = IFiscalPrinterControl13Ex.class.getMethod("printNormal", new Class[] { int.class, String.class });
            $method_printPeriodicTotalsReport_125 = IFiscalPrinterControl13Ex.class.getMethod("printPeriodicTotalsReport", new Class[] { String.class, String.class });
            $method_printPowerLossReport_126 = IFiscalPrinterControl13Ex.class.getMethod("printPowerLossReport", new Class[] {});
            // The long, int, int, long order for printRecItem must match the boxing in
            // printRecItem: Long, Integer, Integer, Long.
            $method_printRecItem_127 = IFiscalPrinterControl13Ex.class.getMethod("printRecItem", new Class[] { String.class, long.class, int.class, int.class, long.class, String.class });
            $method_printRecItemAdjustment_128 = IFiscalPrinterControl13Ex.class.getMethod("printRecItemAdjustment", new Class[] { int.class, String.class, long.class, int.class });
            $method_printRecMessage_129 = IFiscalPrinterControl13Ex.class.getMethod("printRecMessage", new Class[] { String.class });
            $method_printRecNotPaid_130 = IFiscalPrinterControl13Ex.class.getMethod("printRecNotPaid", new Class[] { String.class, long.class });
            $method_printRecRefund_131 = IFiscalPrinterControl13Ex.class.getMethod("printRecRefund", new Class[] { String.class, long.class, int.class });
            $method_printRecSubtotal_132 = IFiscalPrinterControl13Ex.class.getMethod("printRecSubtotal", new Class[] { long.class });
            $method_printRecSubtotalAdjustment_133 = IFiscalPrinterControl13Ex.class.getMethod("printRecSubtotalAdjustment", new Class[] { int.class, String.class, long.class });
            $method_printRecTotal_134 = IFiscalPrinterControl13Ex.class.getMethod("printRecTotal", new Class[] { long.class, long.class, String.class });
            $method_printRecVoid_135 = IFiscalPrinterControl13Ex.class.getMethod("printRecVoid", new Class[] { String.class });
            $method_printRecVoidItem_136 = IFiscalPrinterControl13Ex.class.getMethod("printRecVoidItem", new Class[] { String.class, long.class, int.class, int.class, long.class, int.class });
            $method_printReport_137 = IFiscalPrinterControl13Ex.class.getMethod("printReport", new Class[] { int.class, String.class, String.class });
            $method_printXReport_138 = IFiscalPrinterControl13Ex.class.getMethod("printXReport", new Class[] {});
            $method_printZReport_139 = IFiscalPrinterControl13Ex.class.getMethod("printZReport", new Class[] {});
            $method_release_140 = IFiscalPrinterControl13Ex.class.getMethod("release", new Class[] {});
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
            $method_setHeaderLine_153 = IFiscalPrinterControl13Ex.class.getMethod("setHeaderLine", new Class[] { int.class, String.class, boolean.class });
            $method_setPOSID_154 = IFiscalPrinterControl13Ex.class.getMethod("setPOSID", new Class[] { String.class, String.class });
            $method_setPowerNotify_155 = IFiscalPrinterControl13Ex.class.getMethod("setPowerNotify", new Class[] { int.class });
            $method_setSlipSelection_156 = IFiscalPrinterControl13Ex.class.getMethod("setSlipSelection", new Class[] { int.class });
            $method_setStoreFiscalID_157 = IFiscalPrinterControl13Ex.class.getMethod("setStoreFiscalID", new Class[] { String.class });
            $method_setTrailerLine_158 = IFiscalPrinterControl13Ex.class.getMethod("setTrailerLine", new Class[] { int.class, String.class, boolean.class });
            $method_setVatTable_159 = IFiscalPrinterControl13Ex.class.getMethod("setVatTable", new Class[] {});
            $method_setVatValue_160 = IFiscalPrinterControl13Ex.class.getMethod("setVatValue", new Class[] { int.class, String.class });
            // Final lookup. Reaching the end of this list without an exception is what leaves
            // useNewInvoke true.
            $method_verifyItem_161 = IFiscalPrinterControl13Ex.class.getMethod("verifyItem", new Class[] { String.class, int.class });
        } catch (NoSuchMethodException e) {
            // Any failed lookup lands here, so the flag ends false whether the RemoteRef probe or
            // a later interface lookup failed. Method fields that were already assigned keep their
            // values, but the numbered path never reads them.
            useNewInvoke = false;
        }
    }


    /**
     * Leaves the inherited remote reference unset. ref has to be supplied some other way, for
     * example when a serialized stub is read back, before any method is called, or each call would
     * throw NullPointerException on ref.
     */
    public FiscalPrinterControl13WrapperEx_Stub() {}

    /**
     * Binds the stub to the given reference; every interface method below sends its call through
     * it.
     */
    public FiscalPrinterControl13WrapperEx_Stub(RemoteRef ref) {
        // RemoteStub keeps the reference in the inherited ref field, which every method reads on
        // both call paths.
        super(ref);
    }

    /**
     * Sends the listener to the remote control object for registration. As a void call it reads no
     * reply data, so success just means the remote method returned without throwing. The listener
     * arrives there as whatever its serialization yields: a copy, or a stub pointing back here if
     * it is an exported remote object.
     */
    @Override
    public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException {
        // Both call paths sit inside this try so that one catch chain maps their failures. The
        // order of the catch clauses below matters, because each one sees only what the earlier
        // clauses let through.
        try {
            if (useNewInvoke) {
                // Reflective path: RemoteRef marshals the single-element argument array itself and
                // uses this per-method hash to pick addDirectIOListener. The returned Object is
                // ignored because the method is void.
                ref.invoke(this, $method_addDirectIOListener_0, new Object[]{listener}, 4988579199820724621L);
            } else {
                // Operation number 0 selects this method on the numbered path. The same long is
                // passed as the hash on every newCall in this class, and the operation numbers run
                // 0 to 161 in the order of the Method fields.
                RemoteCall call = this.ref.newCall(this, operations, 0, 5512829585896287744L);

                // Marshalling has its own try so that a write failure is reported as
                // MarshalException. That type is a RemoteException, so it passes straight through
                // the outer catch chain.
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The listener is written as a single object; a null listener goes out as a
                    // null reference rather than being rejected on this side.
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                // Sends the marshalled call and waits for the remote method to finish; an
                // exception raised there is rethrown from this call.
                ref.invoke(call);
                // Hands the finished call back to the reference so its connection can be released
                // or reused. There is no result to read first because the method is void.
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            // Unchecked exceptions, including a NullPointerException when ref is unset, are
            // rethrown as they are instead of being wrapped by the Exception clause below.
            throw e;
        } catch (RemoteException e) {
            // RemoteException and its subclasses, such as the MarshalException thrown above, reach
            // the caller unchanged.
            throw e;
        } catch (Exception e) {
            // Catches checked exceptions outside the throws clause. This method declares no
            // JposException, so a JposException coming back from the service would be wrapped here
            // rather than passed through.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Registers an error listener remotely as operation 1. It has the same shape as
     * addDirectIOListener and differs only in the Method handle, the hash and the operation
     * number.
     */
    @Override
    public void addErrorListener(IErrorListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                // This long identifies addErrorListener on the reflective path; the numbered path
                // below passes the interface-wide value instead.
                ref.invoke(this, $method_addErrorListener_1, new Object[]{listener}, 9072684261875495977L);
            } else {
                // Index 1 selects the addErrorListener signature in operations. Any other index
                // would ask the remote side for a different method with these same argument bytes.
                RemoteCall call = this.ref.newCall(this, operations, 1, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // Only the listener is written; there are no primitive arguments whose order
                    // could matter.
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                // Ends the numbered branch early; the reflective branch needs no return because
                // the method is void.
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // UnexpectedException is itself a RemoteException, so callers only ever see the
            // declared type or an unchecked exception.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Registers an output-complete listener as operation 2. Like the other listener methods, it
     * declares only RemoteException.
     */
    @Override
    public void addOutputCompleteListener(IOutputCompleteListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The sign of this hash carries no special meaning; it is a 64-bit value passed to
                // RemoteRef unchanged.
                ref.invoke(this, $method_addOutputCompleteListener_2, new Object[]{listener}, -6431951770776887765L);
            } else {
                // Operation 2 with the interface-wide hash. Every newCall in the class passes that
                // same hash, so on this path only the index tells the methods apart.
                RemoteCall call = this.ref.newCall(this, operations, 2, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // writeObject serializes the listener's object graph. A listener that is
                    // neither serializable nor an exported remote object fails here with an
                    // IOException, which becomes MarshalException.
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                // Executes the registration remotely; there is no reply payload to read.
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Other checked exceptions are wrapped so that the method keeps its single declared
            // exception type.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Registers a status-update listener as operation 3, the last of the four add-listener entries
     * at the top of operations.
     */
    @Override
    public void addStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The one-element array lines up with the single IStatusUpdateListenerEx parameter
                // of the resolved Method.
                ref.invoke(this, $method_addStatusUpdateListener_3, new Object[]{listener}, 4113261893922928172L);
            } else {
                // newCall prepares the call for operation 3, and the listener is then appended to
                // the call's output stream.
                RemoteCall call = this.ref.newCall(this, operations, 3, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // Same marshalling as the other listener registrations: a single serialized
                    // reference.
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Wraps any checked exception that is not a RemoteException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards beginFiscalDocument with its int amount as operation 4. This is the first method in
     * the class whose catch chain also lets a JposException from the service pass through
     * unchanged.
     */
    @Override
    public void beginFiscalDocument(int documentAmount) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The int is boxed into an Integer for the reflective array, while the numbered
                // path writes it raw. For documentAmount 250, the numbered path sends the four
                // bytes of 250, and the reflective path sends an Integer holding 250 for RemoteRef
                // to marshal.
                ref.invoke(this, $method_beginFiscalDocument_4, new Object[]{new Integer(documentAmount)}, 8250757313871538729L);
            } else {
                // Index 4 selects "void beginFiscalDocument(int)" in operations.
                RemoteCall call = this.ref.newCall(this, operations, 4, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // writeInt puts exactly four bytes on the stream with no type tag, so the
                    // receiving side has to read an int at this position.
                    out.writeInt(documentAmount);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                // Runs the remote method; a JposException raised there surfaces from this call.
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            // JposException is rethrown before the general Exception clause. With the order
            // reversed, the compiler would reject this clause as unreachable.
            throw e;
        } catch (Exception e) {
            // Only checked exceptions other than RemoteException and JposException reach this
            // wrap.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards beginFiscalReceipt as operation 5 with a single boolean argument.
     */
    @Override
    public void beginFiscalReceipt(boolean printHeader) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Here the boolean is boxed with new Boolean, while the setters further down use
                // Boolean.valueOf; either way the remote side receives an equal Boolean.
                ref.invoke(this, $method_beginFiscalReceipt_5, new Object[]{new Boolean(printHeader)}, -5179691599422790135L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 5, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // writeBoolean sends one byte, nonzero for true, so the numbered path needs no
                    // boxing.
                    out.writeBoolean(printHeader);
                } catch (IOException e) {
                    // A failed write is reported as MarshalException before any call is made.
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            // Lets a service-side JposException, such as a refused receipt start, reach the caller
            // as the same type.
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards beginFixedOutput as operation 6 with two int arguments, station and then
     * documentType.
     */
    @Override
    public void beginFixedOutput(int station, int documentType) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Array index 0 holds station and index 1 holds documentType, matching the
                // parameter order of the resolved Method.
                ref.invoke(this, $method_beginFixedOutput_6, new Object[]{new Integer(station), new Integer(documentType)}, -4253916912167442350L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 6, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // station is written before documentType. The reader consumes ints in that
                    // order, so swapping these two lines would swap the values the service sees.
                    out.writeInt(station);
                    out.writeInt(documentType);
                } catch (IOException e) {
                    // If either write fails, neither value is considered sent; the call is
                    // abandoned with MarshalException.
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards beginInsertion as operation 7. timeout is the only argument and is sent without any
     * range check on this side.
     */
    @Override
    public void beginInsertion(int timeout) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // A negative or zero timeout is boxed and sent like any other value; its meaning
                // is left to the service.
                ref.invoke(this, $method_beginInsertion_7, new Object[]{new Integer(timeout)}, 4608642336942185875L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 7, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // Four bytes for the timeout, the call's only payload.
                    out.writeInt(timeout);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            // Checked exceptions outside the declared set are wrapped here.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards beginItemList as operation 8 with the vatId int.
     */
    @Override
    public void beginItemList(int vatId) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Reflective call with a single boxed Integer and the per-method hash for
                // beginItemList.
                ref.invoke(this, $method_beginItemList_8, new Object[]{new Integer(vatId)}, -3119826473439663336L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 8, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // vatId is sent as a raw int; no validation happens before the call.
                    out.writeInt(vatId);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            // Wraps checked exceptions other than RemoteException and JposException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards beginNonFiscal, operation 9, which takes no arguments and returns nothing.
     */
    @Override
    public void beginNonFiscal() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Methods without parameters pass null as the argument array instead of an empty
                // one.
                ref.invoke(this, $method_beginNonFiscal_9, null, -2141675799296605003L);
            } else {
                // With nothing to marshal, no output stream is requested, and the call goes from
                // newCall straight to invoke and done. ref here is the same inherited field that
                // other methods write as this.ref.
                RemoteCall call = ref.newCall(this, operations, 9, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            // Same exception mapping as the methods that take arguments, although MarshalException
            // cannot arise here.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards beginRemoval as operation 10 with its timeout int.
     */
    @Override
    public void beginRemoval(int timeout) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The per-method hash and boxed timeout identify beginRemoval to RemoteRef.
                ref.invoke(this, $method_beginRemoval_10, new Object[]{new Integer(timeout)}, -1107047253888109234L);
            } else {
                // Index 10 is the beginRemoval entry in operations.
                RemoteCall call = this.ref.newCall(this, operations, 10, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // The timeout is the only value written to the stream.
                    out.writeInt(timeout);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards beginTraining, operation 11, with no arguments. Apart from the hash and index, the
     * sequence is the same as beginNonFiscal.
     */
    @Override
    public void beginTraining() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // null arguments with the beginTraining hash.
                ref.invoke(this, $method_beginTraining_11, null, 6930804498512517862L);
            } else {
                // Index 11; no output stream is opened.
                RemoteCall call = ref.newCall(this, operations, 11, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards checkHealth as operation 12, with the level int as its only argument.
     */
    @Override
    public void checkHealth(int level) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The level is boxed as an Integer for the reflective argument array.
                ref.invoke(this, $method_checkHealth_12, new Object[]{new Integer(level)}, 5310000997066366062L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 12, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // The level is written as a raw int and sent unchanged.
                    out.writeInt(level);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards claim as operation 13 with a timeout int.
     */
    @Override
    public void claim(int timeout) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Boxed timeout with the claim hash.
                ref.invoke(this, $method_claim_13, new Object[]{new Integer(timeout)}, -7967699946375992880L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 13, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // Four bytes for the timeout; the remote claim decides what the value means.
                    out.writeInt(timeout);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards clearError, operation 14, with no arguments and no result.
     */
    @Override
    public void clearError() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // null arguments, since clearError takes none.
                ref.invoke(this, $method_clearError_14, null, -4548072225223802315L);
            } else {
                // Index 14, then invoke and done with nothing written or read.
                RemoteCall call = ref.newCall(this, operations, 14, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards clearOutput, operation 15, with no arguments.
     */
    @Override
    public void clearOutput() throws RemoteException, JposException{
        try {
            if (useNewInvoke) {
                // Reflective path with null arguments and the clearOutput hash.
                ref.invoke(this, $method_clearOutput_15, null, -1419795807396741772L);
            } else {
                // Index 15; the call carries only its header.
                RemoteCall call = ref.newCall(this, operations, 15, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards close, operation 16, with no arguments.
     */
    @Override
    public void close() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // close is sent like any other void call; nothing on this side is marked closed.
                ref.invoke(this, $method_close_16, null, -4742752445160157748L);
            } else {
                // Index 16; invoke runs the remote close and done releases the call.
                RemoteCall call = ref.newCall(this, operations, 16, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The data array and obj are serialized, so the remote side works on a copy. The reply holds
     * data and obj as the remote side left them.
     */
    @Override
    public Object[] directIO(int command, int[] data, Object obj) throws RemoteException, JposException {
        // One try covers marshalling, the call and reading the reply, so each kind of failure
        // reaches the shared catch chain.
        try {
            if (useNewInvoke) {
                // The Object returned by invoke is the whole reply. The next line casts it to
                // Object[], and a reply of any other type throws ClassCastException through the
                // RuntimeException clause.
                Object result = ref.invoke(this, $method_directIO_17, new Object[]{new Integer(command), data, obj}, 6372435647882460713L);
                return (Object[]) result;
            } else {
                // Index 17 selects the directIO signature; the three arguments are appended
                // afterwards in declaration order.
                RemoteCall call = this.ref.newCall(this, operations, 17, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // command goes first as a raw int, then data and obj as serialized objects.
                    out.writeInt(command);
                    out.writeObject(data);
                    // obj may be any Object. If its class cannot be serialized, writeObject throws
                    // an IOException that is turned into MarshalException.
                    out.writeObject(obj);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                // The call must complete before the reply stream can be read.
                ref.invoke(call);
                // Declared outside the inner try so the value read there is still in scope for the
                // return after finally.
                Object object;
                try {
                    ObjectInput in = call.getInputStream();
                    // readObject needs every class in the reply to be loadable on this side. If
                    // one is not, the resulting ClassNotFoundException becomes UnmarshalException,
                    // just like an I/O failure.
                    object = in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    // done sits in finally, so the call is handed back whether readObject succeeds
                    // or throws.
                    ref.done(call);
                }
                // The cast happens after done. A reply that is not an Object[] throws
                // ClassCastException, which the RuntimeException clause passes on.
                return (Object[]) object;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards endFiscalDocument, operation 18, with no arguments.
     */
    @Override
    public void endFiscalDocument() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // null arguments with the endFiscalDocument hash.
                ref.invoke(this, $method_endFiscalDocument_18, null, -6786933903826883632L);
            } else {
                // Index 18; no stream is written or read.
                RemoteCall call = ref.newCall(this, operations, 18, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards endFiscalReceipt as operation 19 with one boolean argument.
     */
    @Override
    public void endFiscalReceipt(boolean printHeader) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The boolean is boxed with new Boolean, as in beginFiscalReceipt.
                ref.invoke(this, $method_endFiscalReceipt_19, new Object[]{new Boolean(printHeader)}, 6335040975659700977L);
            } else {
                // Index 19 selects "void endFiscalReceipt(boolean)".
                RemoteCall call = this.ref.newCall(this, operations, 19, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // A single byte carries the flag on the numbered path.
                    out.writeBoolean(printHeader);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards endFixedOutput, operation 20, with no arguments.
     */
    @Override
    public void endFixedOutput() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Reflective call with null arguments.
                ref.invoke(this, $method_endFixedOutput_20, null, 1118995734278850929L);
            } else {
                // Index 20; the call has no payload.
                RemoteCall call = ref.newCall(this, operations, 20, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards endInsertion, operation 21, with no arguments.
     */
    @Override
    public void endInsertion() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Uses the endInsertion hash with null arguments.
                ref.invoke(this, $method_endInsertion_21, null, -2362731266722691997L);
            } else {
                // Index 21, then invoke and done.
                RemoteCall call = ref.newCall(this, operations, 21, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards endItemList, operation 22, with no arguments.
     */
    @Override
    public void endItemList() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Null argument array with the endItemList hash.
                ref.invoke(this, $method_endItemList_22, null, -8451230862595513401L);
            } else {
                // Index 22; nothing is marshalled.
                RemoteCall call = ref.newCall(this, operations, 22, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards endNonFiscal, operation 23, with no arguments.
     */
    @Override
    public void endNonFiscal() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Reflective path with no arguments.
                ref.invoke(this, $method_endNonFiscal_23, null, -1466693987678682076L);
            } else {
                // Index 23; the call carries only its header.
                RemoteCall call = ref.newCall(this, operations, 23, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards endRemoval, operation 24, with no arguments.
     */
    @Override
    public void endRemoval() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Null arguments with the endRemoval hash.
                ref.invoke(this, $method_endRemoval_24, null, -3654275623328890206L);
            } else {
                // Index 24, then invoke and done.
                RemoteCall call = ref.newCall(this, operations, 24, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards endTraining, operation 25, the last of the end methods.
     */
    @Override
    public void endTraining() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Reflective call with null arguments.
                ref.invoke(this, $method_endTraining_25, null, -6730171040991012195L);
            } else {
                // Index 25; the next entry in operations is the first getter.
                RemoteCall call = ref.newCall(this, operations, 25, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
	 * Get the value of the get amount decimal place property of the Fiscal
	 * Printer device
	 * 
	 * @return the get amount decimal place property of the Fiscal Printer
	 *         device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public int getAmountDecimalPlace() throws RemoteException, JposException 
    {
		// Unlike the void methods, this getter has no else. The reflective branch returns, so
		// control only reaches the numbered path when useNewInvoke is false.
		try 
        {
            if(useNewInvoke)
            {
                // invoke returns the int result boxed as an Integer, which intValue unwraps. A
                // null reply would throw NullPointerException, which passes through the
                // RuntimeException clause.
                Object result = ref.invoke(this, $method_getAmountDecimalPlace_26, null, 7491061291762544657L);
                return ((Integer) result).intValue();
            }

            // Index 26 is the first getter in operations; no output stream is used because there
            // are no arguments.
            RemoteCall call = ref.newCall(this, operations, 26, 5512829585896287744L);

            // The reply must be complete before readInt can read it from the call's input stream.
            ref.invoke(call);

            // Declared before the inner try so it stays in scope for the return after finally.
            int result;

            try 
            {
                ObjectInput in = call.getInputStream();

                // readInt takes four bytes from the reply. A shorter reply raises an IOException,
                // which becomes UnmarshalException.
                result = in.readInt();
            } 
            catch(IOException e) 
            {
                // Read failures are reported as UnmarshalException, a RemoteException, so the
                // outer RemoteException clause rethrows them unchanged.
                throw new UnmarshalException("error unmarshalling return", e);
            } 
            finally 
            {
                // done runs in finally, so the call is released even when reading the int fails.
                ref.done(call);
            }

            // Reached only after a successful read and release.
            return result;
		} 
		catch(RuntimeException e) 
        {
			throw e;
        } 
        catch(RemoteException e) 
        {
			throw e;
        } 
        catch(JposException e) 
        {
			throw e;
        } 
        catch(Exception e) 
        {
            // Wraps any checked exception other than RemoteException and JposException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get async mode property of the Fiscal Printer device
	 * 
	 * @return the get async mode property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getAsyncMode() throws RemoteException, JposException {
		// Same shape as getAmountDecimalPlace, with operation 27 and a boolean result.
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getAsyncMode_27, null, -5835464497481722987L);
                // The boxed Boolean reply is unwrapped with booleanValue; a null reply would throw
                // NullPointerException.
                return ((Boolean) result).booleanValue();
            }

			// Index 27; no arguments are written.
			RemoteCall call = ref.newCall(this, operations, 27, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// readBoolean reads one byte, and any nonzero byte reads as true.
				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				// The call is released in finally whether or not the byte was read.
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            // Wraps other checked exceptions.
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get additional lines property of the
	 * Fiscal Printer device
	 * 
	 * @return the get additional lines property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapAdditionalLines() throws RemoteException, JposException {
		// Capability getter using operation 28; the reply is a single boolean on both paths.
		try {
            if(useNewInvoke)
            {
                // No arguments, so null is passed as the argument array together with this
                // getter's own hash.
                Object result = ref.invoke(this, $method_getCapAdditionalLines_28, null, 4783232322830395232L);
                return ((Boolean) result).booleanValue();
            }

			// Index 28; the call carries no payload.
			RemoteCall call = ref.newCall(this, operations, 28, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// One byte read from the reply gives the capability flag.
				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				// Released in finally, as in every getter on this path.
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get amount adjustment property of the
	 * Fiscal Printer device
	 * 
	 * @return the get amount adjustment property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapAmountAdjustment() throws RemoteException, JposException {
		// Capability getter for operation 29. As in the other getters, RemoteException and
		// JposException pass through and other checked exceptions are wrapped.
		try {
            if(useNewInvoke)
            {
                // Reflective call with null arguments; the Boolean reply is unwrapped on the next
                // line.
                Object result = ref.invoke(this, $method_getCapAmountAdjustment_29, null, -7791914535152172543L);
                return ((Boolean) result).booleanValue();
            }

			// Index 29 selects getCapAmountAdjustment.
			RemoteCall call = ref.newCall(this, operations, 29, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// Reads the single boolean result.
				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				// done is guaranteed by finally.
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}
	/**
	 * Get the value of the get amount not paid property of the Fiscal
	 * Printer device
	 * 
	 * @return the get amount not paid property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapAmountNotPaid() throws RemoteException, JposException {
		// Capability getter for operation 30.
		try {
            if(useNewInvoke)
            {
                // The per-method hash identifies getCapAmountNotPaid; null means no arguments.
                Object result = ref.invoke(this, $method_getCapAmountNotPaid_30, null, 328236506130284834L);
                return ((Boolean) result).booleanValue();
            }

			// Index 30 with the shared interface hash.
			RemoteCall call = ref.newCall(this, operations, 30, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// A one-byte boolean reply.
				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				// Releases the call whether or not the read succeeded.
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get check total property of the Fiscal
	 * Printer device
	 * 
	 * @return the get check total property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapCheckTotal() throws RemoteException, JposException {
		// Capability getter for operation 31.
		try {
            if(useNewInvoke)
            {
                // Reflective call; booleanValue unwraps the result.
                Object result = ref.invoke(this, $method_getCapCheckTotal_31, null, 1549029687724006479L);
                return ((Boolean) result).booleanValue();
            }

			// Index 31 in operations.
			RemoteCall call = ref.newCall(this, operations, 31, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// Reads the flag; a truncated reply becomes UnmarshalException.
				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				// done in finally.
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get cover sensor property of the Fiscal
	 * Printer device
	 * 
	 * @return the get cover sensor property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapCoverSensor() throws RemoteException, JposException {
		// Capability getter for operation 32.
		try {
            if(useNewInvoke)
            {
                // Null arguments with the getCapCoverSensor hash.
                Object result = ref.invoke(this, $method_getCapCoverSensor_32, null, 2525690520968075243L);
                return ((Boolean) result).booleanValue();
            }

			// Index 32.
			RemoteCall call = ref.newCall(this, operations, 32, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// A single boolean is read from the reply stream.
				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				// The call is released in every case.
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get double width property of the Fiscal
	 * Printer device
	 * 
	 * @return the get double width property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapDoubleWidth() throws RemoteException, JposException {
		// Capability getter for operation 33.
		try {
            if(useNewInvoke)
            {
                // Reflective path; the result is unboxed.
                Object result = ref.invoke(this, $method_getCapDoubleWidth_33, null, -2849269090090900385L);
                return ((Boolean) result).booleanValue();
            }

			// Index 33 selects getCapDoubleWidth.
			RemoteCall call = ref.newCall(this, operations, 33, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// Reads one byte as the result.
				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				// done always runs after the read attempt.
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get duplicate receipt property of the
	 * Fiscal Printer device
	 * 
	 * @return the get duplicate receipt property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapDuplicateReceipt() throws RemoteException, JposException {
		// Capability getter for operation 34.
		try {
            if(useNewInvoke)
            {
                // Per-method hash with null arguments.
                Object result = ref.invoke(this, $method_getCapDuplicateReceipt_34, null, -3231692967102343975L);
                return ((Boolean) result).booleanValue();
            }

			// Index 34.
			RemoteCall call = ref.newCall(this, operations, 34, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// The boolean reply on the numbered path.
				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				// Released in finally.
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get fixed output property of the Fiscal
	 * Printer device
	 * 
	 * @return the get fixed output property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapFixedOutput() throws RemoteException, JposException {
		// Capability getter for operation 35.
		try {
            if(useNewInvoke)
            {
                // Boolean result unwrapped after the reflective call.
                Object result = ref.invoke(this, $method_getCapFixedOutput_35, null, -4484181897632445691L);
                return ((Boolean) result).booleanValue();
            }

			// Index 35, no arguments.
			RemoteCall call = ref.newCall(this, operations, 35, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// Reads the capability flag.
				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get has vat table property of the Fiscal
	 * Printer device
	 * 
	 * @return the get has vat table property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapHasVatTable() throws RemoteException, JposException {
		// Capability getter for operation 36.
		try {
            if(useNewInvoke)
            {
                // Reflective call with the getCapHasVatTable hash.
                Object result = ref.invoke(this, $method_getCapHasVatTable_36, null, -8219726436438106777L);
                return ((Boolean) result).booleanValue();
            }

			// Index 36.
			RemoteCall call = ref.newCall(this, operations, 36, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get independent header property of the
	 * Fiscal Printer device
	 * 
	 * @return the get independent header property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapIndependentHeader() throws RemoteException,
			JposException {
		// Capability getter for operation 37.
		try {
            if(useNewInvoke)
            {
                // Null arguments; the reply is a Boolean.
                Object result = ref.invoke(this, $method_getCapIndependentHeader_37, null, -3751627955646168306L);
                return ((Boolean) result).booleanValue();
            }

			// Index 37 selects getCapIndependentHeader.
			RemoteCall call = ref.newCall(this, operations, 37, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get item list property of the Fiscal
	 * Printer device
	 * 
	 * @return the get item list property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapItemList() throws RemoteException, JposException {
		// Capability getter for operation 38.
		try {
            if(useNewInvoke)
            {
                // Reflective path with the per-method hash.
                Object result = ref.invoke(this, $method_getCapItemList_38, null, -2348445750734164109L);
                return ((Boolean) result).booleanValue();
            }

			// Index 38.
			RemoteCall call = ref.newCall(this, operations, 38, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get jrn empty sensor property of the Fiscal
	 * Printer device
	 * 
	 * @return the get jrn empty sensor property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapJrnEmptySensor() throws RemoteException, JposException {
		// Capability getter for operation 39.
		try {
            if(useNewInvoke)
            {
                // Small positive hash values are as valid as large ones; the long is passed to
                // RemoteRef as it is.
                Object result = ref.invoke(this, $method_getCapJrnEmptySensor_39, null, 12174449136558389L);
                return ((Boolean) result).booleanValue();
            }

			// Index 39.
			RemoteCall call = ref.newCall(this, operations, 39, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get jrn near end sensor property of the
	 * Fiscal Printer device
	 * 
	 * @return the get jrn near end sensor property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapJrnNearEndSensor() throws RemoteException, JposException {
		// Capability getter for operation 40.
		try {
            if(useNewInvoke)
            {
                // Null arguments with the getCapJrnNearEndSensor hash.
                Object result = ref.invoke(this, $method_getCapJrnNearEndSensor_40, null, -5594488277729768242L);
                return ((Boolean) result).booleanValue();
            }

			// Index 40.
			RemoteCall call = ref.newCall(this, operations, 40, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get jrn present property of the Fiscal
	 * Printer device
	 * 
	 * @return the get jrn present property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapJrnPresent() throws RemoteException, JposException {
		// Capability getter for operation 41.
		try {
            if(useNewInvoke)
            {
                // Reflective call; the Boolean is unwrapped.
                Object result = ref.invoke(this, $method_getCapJrnPresent_41, null, -434243176923281116L);
                return ((Boolean) result).booleanValue();
            }

			// Index 41 selects getCapJrnPresent.
			RemoteCall call = ref.newCall(this, operations, 41, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get non fiscal mode property of the Fiscal
	 * Printer device
	 * 
	 * @return the get non fiscal mode property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapNonFiscalMode() throws RemoteException, JposException {
		// Capability getter for operation 42.
		try {
            if(useNewInvoke)
            {
                // Per-method hash with null arguments.
                Object result = ref.invoke(this, $method_getCapNonFiscalMode_42, null, 8633861126677003198L);
                return ((Boolean) result).booleanValue();
            }

			// Index 42.
			RemoteCall call = ref.newCall(this, operations, 42, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get order adjustment first property of
	 * the Fiscal Printer device
	 * 
	 * @return the get order adjustment first property of the Fiscal Printer
	 *         device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapOrderAdjustmentFirst() throws RemoteException,
			JposException {
		// Capability getter for operation 43.
		try {
            if(useNewInvoke)
            {
                // Reflective call for getCapOrderAdjustmentFirst.
                Object result = ref.invoke(this, $method_getCapOrderAdjustmentFirst_43, null, 6906422833847290000L);
                return ((Boolean) result).booleanValue();
            }

			// Index 43.
			RemoteCall call = ref.newCall(this, operations, 43, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get percent adjustment property of the
	 * Fiscal Printer device
	 * 
	 * @return the get percent adjustment property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapPercentAdjustment() throws RemoteException,
			JposException {
		// Capability getter for operation 44.
		try {
            if(useNewInvoke)
            {
                // The Boolean reply is unwrapped with booleanValue.
                Object result = ref.invoke(this, $method_getCapPercentAdjustment_44, null, -3834221002666341459L);
                return ((Boolean) result).booleanValue();
            }

			// Index 44.
			RemoteCall call = ref.newCall(this, operations, 44, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get positive adjustment property of the
	 * Fiscal Printer device
	 * 
	 * @return the get positive adjustment property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapPositiveAdjustment() throws RemoteException,
			JposException {
		// Capability getter for operation 45.
		try {
            if(useNewInvoke)
            {
                // Reflective call with null arguments.
                Object result = ref.invoke(this, $method_getCapPositiveAdjustment_45, null, -8928694086459796136L);
                return ((Boolean) result).booleanValue();
            }

			// Index 45 selects getCapPositiveAdjustment.
			RemoteCall call = ref.newCall(this, operations, 45, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get power loss report property of the
	 * Fiscal Printer device
	 * 
	 * @return the get power loss report property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapPowerLossReport() throws RemoteException,
			JposException {
		// Capability getter for operation 46.
		try {
            if(useNewInvoke)
            {
                // Per-method hash for getCapPowerLossReport.
                Object result = ref.invoke(this, $method_getCapPowerLossReport_46, null, 8228580841615008021L);
                return ((Boolean) result).booleanValue();
            }

			// Index 46.
			RemoteCall call = ref.newCall(this, operations, 46, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get power reporting property of the Fiscal
	 * Printer device
	 * 
	 * @return the get power reporting property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public int getCapPowerReporting() throws RemoteException, JposException {
		// Capability getter for operation 47, one of the few capability getters with an int rather
		// than a boolean result.
		try {
            if(useNewInvoke)
            {
                // The reply arrives as an Integer for this getter.
                Object result = ref.invoke(this, $method_getCapPowerReporting_47, null, -8556731077296890237L);
                // intValue unwraps it; a null reply would throw NullPointerException.
                return ((Integer) result).intValue();
            }

			// Index 47.
			RemoteCall call = ref.newCall(this, operations, 47, 5512829585896287744L);

            ref.invoke(call);

			int result;

			try {
				ObjectInput in = call.getInputStream();

				// readInt, not readBoolean, because the declared result is an int; reading the
				// wrong width would misread the reply.
				result = in.readInt();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				// done in finally, whether or not the read succeeded.
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get predefined payment lines property of
	 * the Fiscal Printer device
	 * 
	 * @return the get predefined payment lines property of the Fiscal Printer
	 *         device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapPredefinedPaymentLines() throws RemoteException,
			JposException {
		try {
            if(useNewInvoke)
            {
                // Its hash and its operation number 48 must both be kept in step with the
                // receiving side.
                Object result = ref.invoke(this, $method_getCapPredefinedPaymentLines_48, null, 3056152439256310224L);
                // Unwraps the Boolean reply.
                return ((Boolean) result).booleanValue();
            }

			// Operation 48; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 48, 5512829585896287744L);

            // Runs the call before the reply stream is read.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// Reads the flag from the reply.
				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				// Released in finally.
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get rec empty sensor property of the Fiscal
	 * Printer device
	 * 
	 * @return the get rec empty sensor property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapRecEmptySensor() throws RemoteException, JposException {
		// Capability getter for operation 49.
		try {
            if(useNewInvoke)
            {
                // Reflective call with null arguments.
                Object result = ref.invoke(this, $method_getCapRecEmptySensor_49, null, 7910078757955811125L);
                // booleanValue gives the primitive result.
                return ((Boolean) result).booleanValue();
            }

			// Operation 49; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 49, 5512829585896287744L);

            // Sends the argumentless call.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// Reads the boolean reply.
				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get rec near end sensor property of the
	 * Fiscal Printer device
	 * 
	 * @return the get rec near end sensor property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapRecNearEndSensor() throws RemoteException, JposException {
		// Capability getter for operation 50.
		try {
            if(useNewInvoke)
            {
                // Per-method hash for getCapRecNearEndSensor.
                Object result = ref.invoke(this, $method_getCapRecNearEndSensor_50, null, 3076485589472466864L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 50; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 50, 5512829585896287744L);

            // Runs the call.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// One byte read as the result.
				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get rec present property of the Fiscal
	 * Printer device
	 * 
	 * @return the get rec present property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapRecPresent() throws RemoteException, JposException {
		// Capability getter for operation 51.
		try {
            if(useNewInvoke)
            {
                // Reflective call; the reply is unboxed.
                Object result = ref.invoke(this, $method_getCapRecPresent_51, null, 5015909178836381665L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 51; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 51, 5512829585896287744L);

            // Executes operation 51.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get receipt not paid property of the Fiscal
	 * Printer device
	 * 
	 * @return the get receipt not paid property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapReceiptNotPaid() throws RemoteException, JposException {
		// Capability getter for operation 52.
		try {
            if(useNewInvoke)
            {
                // Null arguments with the getCapReceiptNotPaid hash.
                Object result = ref.invoke(this, $method_getCapReceiptNotPaid_52, null, -5182078635472447612L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 52; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 52, 5512829585896287744L);

            // Sends the call.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get remaining fiscal memory property of the
	 * Fiscal Printer device
	 * 
	 * @return the get remaining fiscal memory property of the Fiscal Printer
	 *         device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapRemainingFiscalMemory() throws RemoteException,
			JposException {
		// Capability getter for operation 53. Despite the name, the reply is a boolean, not an
		// amount.
		try {
            if(useNewInvoke)
            {
                // Boolean reply for the capability, unlike getRemainingFiscalMemory, which returns
                // an int.
                Object result = ref.invoke(this, $method_getCapRemainingFiscalMemory_53, null, 5568781812456837018L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 53; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 53, 5512829585896287744L);

            // Runs operation 53.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get reserved word property of the Fiscal
	 * Printer device
	 * 
	 * @return the get reserved word property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapReservedWord() throws RemoteException, JposException {
		// Capability getter for operation 54, returning a boolean, while getReservedWord returns
		// the String itself.
		try {
            if(useNewInvoke)
            {
                // Per-method hash with no arguments.
                Object result = ref.invoke(this, $method_getCapReservedWord_54, null, 7863268742861003319L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 54; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 54, 5512829585896287744L);

            // Executes the call.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get set header property of the Fiscal
	 * Printer device
	 * 
	 * @return the get set header property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSetHeader() throws RemoteException, JposException {
		// Capability getter for operation 55.
		try {
            if(useNewInvoke)
            {
                // Reflective call; the result is unboxed.
                Object result = ref.invoke(this, $method_getCapSetHeader_55, null, 362172409500034498L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 55; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 55, 5512829585896287744L);

            // Sends operation 55.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get set posid property of the Fiscal
	 * Printer device
	 * 
	 * @return the get set posid property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSetPOSID() throws RemoteException, JposException {
		// Capability getter for operation 56.
		try {
            if(useNewInvoke)
            {
                // Null arguments with the getCapSetPOSID hash.
                Object result = ref.invoke(this, $method_getCapSetPOSID_56, null, -5061799181208858629L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 56; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 56, 5512829585896287744L);

            // Executes the call.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get set store fiscal id property of the
	 * Fiscal Printer device
	 * 
	 * @return the get set store fiscal id property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSetStoreFiscalID() throws RemoteException, JposException {
		// Capability getter for operation 57.
		try {
            if(useNewInvoke)
            {
                // Reflective call for getCapSetStoreFiscalID.
                Object result = ref.invoke(this, $method_getCapSetStoreFiscalID_57, null, -117573281311209317L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 57; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 57, 5512829585896287744L);

            // Runs operation 57.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get set trailer property of the Fiscal
	 * Printer device
	 * 
	 * @return the get set trailer property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSetTrailer() throws RemoteException, JposException {
		// Capability getter for operation 58.
		try {
            if(useNewInvoke)
            {
                // Per-method hash with null arguments.
                Object result = ref.invoke(this, $method_getCapSetTrailer_58, null, -9014332795409716257L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 58; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 58, 5512829585896287744L);

            // Sends the call.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get set vat table property of the Fiscal
	 * Printer device
	 * 
	 * @return the get set vat table property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSetVatTable() throws RemoteException, JposException {
		// Capability getter for operation 59.
		try {
            if(useNewInvoke)
            {
                // Boolean reply unwrapped after the reflective call.
                Object result = ref.invoke(this, $method_getCapSetVatTable_59, null, 3442381955039412163L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 59; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 59, 5512829585896287744L);

            // Executes operation 59.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get slp empty sensor property of the Fiscal
	 * Printer device
	 * 
	 * @return the get slp empty sensor property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSlpEmptySensor() throws RemoteException, JposException {
		// Capability getter for operation 60.
		try {
            if(useNewInvoke)
            {
                // Reflective call with the getCapSlpEmptySensor hash.
                Object result = ref.invoke(this, $method_getCapSlpEmptySensor_60, null, 8103760026741343150L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 60; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 60, 5512829585896287744L);

            // Runs the call.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get slp fiscal document property of the
	 * Fiscal Printer device
	 * 
	 * @return the get slp fiscal document property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSlpFiscalDocument() throws RemoteException,
			JposException {
		// Capability getter for operation 61.
		try {
            if(useNewInvoke)
            {
                // Null arguments; the Boolean is unwrapped.
                Object result = ref.invoke(this, $method_getCapSlpFiscalDocument_61, null, 8596955800304280674L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 61; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 61, 5512829585896287744L);

            // Sends operation 61.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get slp full slip property of the Fiscal
	 * Printer device
	 * 
	 * @return the get slp full slip property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSlpFullSlip() throws RemoteException, JposException {
		// Capability getter for operation 62.
		try {
            if(useNewInvoke)
            {
                // Per-method hash for getCapSlpFullSlip.
                Object result = ref.invoke(this, $method_getCapSlpFullSlip_62, null, -9024654612283419995L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 62; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 62, 5512829585896287744L);

            // Executes the call.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get slp near end sensor property of the
	 * Fiscal Printer device
	 * 
	 * @return the get slp near end sensor property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSlpNearEndSensor() throws RemoteException, JposException {
		// Capability getter for operation 63.
		try {
            if(useNewInvoke)
            {
                // Reflective call with no arguments.
                Object result = ref.invoke(this, $method_getCapSlpNearEndSensor_63, null, 4166010269864307054L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 63; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 63, 5512829585896287744L);

            // Runs operation 63.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get slp present property of the Fiscal
	 * Printer device
	 * 
	 * @return the get slp present property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSlpPresent() throws RemoteException, JposException {
		// Capability getter for operation 64.
		try {
            if(useNewInvoke)
            {
                // Boolean reply on the reflective path.
                Object result = ref.invoke(this, $method_getCapSlpPresent_64, null, -2560374143283880011L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 64; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 64, 5512829585896287744L);

            // Sends the call.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get slp validation property of the Fiscal
	 * Printer device
	 * 
	 * @return the get slp validation property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSlpValidation() throws RemoteException, JposException {
		// Capability getter for operation 65.
		try {
            if(useNewInvoke)
            {
                // Per-method hash for getCapSlpValidation.
                Object result = ref.invoke(this, $method_getCapSlpValidation_65, null, -6116421292291042082L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 65; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 65, 5512829585896287744L);

            // Executes operation 65.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get sub amount adjustment property of the
	 * Fiscal Printer device
	 * 
	 * @return the get sub amount adjustment property of the Fiscal Printer
	 *         device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSubAmountAdjustment() throws RemoteException,
			JposException {
		// Capability getter for operation 66.
		try {
            if(useNewInvoke)
            {
                // Reflective call; the result is unboxed.
                Object result = ref.invoke(this, $method_getCapSubAmountAdjustment_66, null, -4011427358193419714L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 66; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 66, 5512829585896287744L);

            // Runs the call.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get sub percent adjustment property of the
	 * Fiscal Printer device
	 * 
	 * @return the get sub percent adjustment property of the Fiscal Printer
	 *         device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSubPercentAdjustment() throws RemoteException,
			JposException {
		// Capability getter for operation 67.
		try {
            if(useNewInvoke)
            {
                // Null arguments with the getCapSubPercentAdjustment hash.
                Object result = ref.invoke(this, $method_getCapSubPercentAdjustment_67, null, 2948991120854986075L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 67; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 67, 5512829585896287744L);

            // Sends operation 67.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get subtotal property of the Fiscal Printer
	 * device
	 * 
	 * @return the get subtotal property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapSubtotal() throws RemoteException, JposException {
		// Capability getter for operation 68.
		try {
            if(useNewInvoke)
            {
                // Reflective call for getCapSubtotal.
                Object result = ref.invoke(this, $method_getCapSubtotal_68, null, 4291863237101822857L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 68; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 68, 5512829585896287744L);

            // Executes the call.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get training mode property of the Fiscal
	 * Printer device
	 * 
	 * @return the get training mode property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapTrainingMode() throws RemoteException, JposException {
		// Capability getter for operation 69.
		try {
            if(useNewInvoke)
            {
                // Per-method hash with null arguments.
                Object result = ref.invoke(this, $method_getCapTrainingMode_69, null, -4109380057788402150L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 69; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 69, 5512829585896287744L);

            // Runs operation 69.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get validate journal property of the Fiscal
	 * Printer device
	 * 
	 * @return the get validate journal property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapValidateJournal() throws RemoteException, JposException {
		// Capability getter for operation 70.
		try {
            if(useNewInvoke)
            {
                // Reflective call; the Boolean is unwrapped.
                Object result = ref.invoke(this, $method_getCapValidateJournal_70, null, 178607809780091526L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 70; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 70, 5512829585896287744L);

            // Sends the call.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}

	/**
	 * Get the value of the get x report property of the Fiscal Printer
	 * device
	 * 
	 * @return the get x report property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapXReport() throws RemoteException, JposException {
		// Capability getter for operation 71, the last getCap entry in operations.
		try {
            if(useNewInvoke)
            {
                // Per-method hash for getCapXReport.
                Object result = ref.invoke(this, $method_getCapXReport_71, null, -8935449877957267523L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 71; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 71, 5512829585896287744L);

            // Executes operation 71.
            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				ref.done(call);
			}

			return result;
		} catch(RuntimeException e) {
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}


    /**
     * Returns the health text as operation 72. The String comes back as a serialized object, so
     * the numbered path uses readObject rather than a primitive read.
     */
    public String getCheckHealthText() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getCheckHealthText_72, null, -1008507534864314892L);
                // Casting a null reply to String yields null, so unlike the int and boolean
                // getters this one can return null without throwing.
                return (String) result;
            } else {
                // Index 72; no arguments are written.
                RemoteCall call = ref.newCall(this, operations, 72, 5512829585896287744L);
                ref.invoke(call);
                Object object;
                try {
                    ObjectInput in = call.getInputStream();
                    // readObject can fail with IOException or ClassNotFoundException, and both are
                    // mapped to UnmarshalException below.
                    object = in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    // done in finally, so the call is released before the cast below.
                    ref.done(call);
                }
                // A reply of another type throws ClassCastException, which the RuntimeException
                // clause passes on.
                return (java.lang.String) object;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the check-total flag as operation 73.
     */
    public boolean getCheckTotal() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getCheckTotal_73, null, -104522378277848935L);
                // Returning a Boolean where boolean is expected unboxes it automatically; a null
                // reply would throw NullPointerException here.
                return (java.lang.Boolean) result;
            } else {
                // Index 73 with the interface hash.
                RemoteCall call = ref.newCall(this, operations, 73, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    // The fully qualified java.io names are the same types as the imported
                    // ObjectInput and IOException.
                    java.io.ObjectInput in = call.getInputStream();
                    // One byte read as the flag.
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the claimed flag as operation 74.
     */
    public boolean getClaimed() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getClaimed_74, null, 3830579513443942783L);
                // Auto-unboxing of the Boolean reply; a null reply throws NullPointerException.
                return (Boolean) result;
            } else {
                // Index 74.
                RemoteCall call = ref.newCall(this, operations, 74, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the boolean result.
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    // Released in finally.
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the country code as operation 75, an int result.
     */
    public int getCountryCode() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getCountryCode_75, null, 4373820135394523973L);
                // The Integer reply is unboxed on return; a null reply would throw
                // NullPointerException.
                return (java.lang.Integer) result;
            } else {
                // Index 75.
                RemoteCall call = ref.newCall(this, operations, 75, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Four bytes read as the code.
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the cover-open flag as operation 76.
     */
    public boolean getCoverOpen() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getCoverOpen_76, null, 2813011608737916020L);
                // Unboxes the Boolean reply.
                return (Boolean) result;
            } else {
                // Index 76.
                RemoteCall call = ref.newCall(this, operations, 76, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the flag.
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the item number and both arrays to the service and returns optArgs and data as the
     * service left them. Errors while writing the arguments surface as MarshalException.
     */
    public Object[] getData(int dataItem, int[] optArgs, String[] data) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // dataItem is boxed, while optArgs and data go into the argument array as they
                // are, for RemoteRef to serialize along with the call.
                Object result = ref.invoke(this, $method_getData_77, new Object[]{new java.lang.Integer(dataItem), optArgs, data}, 3625782411396153272L);
                return (Object[]) result;
            } else {
                // Index 77 selects getData.
                RemoteCall call = ref.newCall(this, operations, 77, 5512829585896287744L);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    // dataItem is written first as a raw int, followed by the two arrays as
                    // objects, in parameter order.
                    out.writeInt(dataItem);
                    out.writeObject(optArgs);
                    // A null data array is written as a null reference; no check happens on this
                    // side.
                    out.writeObject(data);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                // Runs the call; the reply holds the returned Object[].
                ref.invoke(call);
                Object result;
                try {
                    ObjectInput in = call.getInputStream();
                    // The whole reply is a single object.
                    result = in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    // A reply class missing on this side becomes UnmarshalException.
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    // done in finally.
                    ref.done(call);
                }
                // Cast to Object[]; a reply of another type throws ClassCastException.
                return (Object[]) result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the date array to the service and returns it as the service filled it.
     */
    public String[] getDate(String[] date) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Reflective call with the array as the only argument; the returned object is the
                // filled copy.
                Object result = ref.invoke(this, $method_getDate_78, new Object[]{date}, -2680183372850671506L);
                return (String[]) result;
            } else {
                // Index 78 selects getDate.
                RemoteCall call = ref.newCall(this, operations, 78, 5512829585896287744L);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    // The whole date array is written as one object, and the filled copy is read
                    // back after invoke.
                    out.writeObject(date);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                // Runs the call after the array has been marshalled.
                ref.invoke(call);
                Object result;
                try {
                    ObjectInput in = call.getInputStream();
                    // Reads back the String[] written by the remote side.
                    result = in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    // Released in finally.
                    ref.done(call);
                }
                // The cast to String[] fails with ClassCastException on a reply of another type; a
                // null reply gives null.
                return (String[]) result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the day-opened flag as operation 79.
     */
    public boolean getDayOpened() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDayOpened_79, null, -7625046753421997337L);
                // Auto-unboxes the Boolean reply.
                return (Boolean) result;
            } else {
                // Index 79.
                RemoteCall call = ref.newCall(this, operations, 79, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads one byte as the result.
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the description length as operation 80, an int result.
     */
    public int getDescriptionLength() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDescriptionLength_80, null, -5040662110416038219L);
                // Unboxing the Integer reply; a null reply would throw NullPointerException.
                return (java.lang.Integer) result;
            } else {
                // Index 80.
                RemoteCall call = ref.newCall(this, operations, 80, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // readInt for the int result.
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the device control description as operation 81. Only RemoteException is declared, so
     * the catch chain has no JposException clause.
     */
    public String getDeviceControlDescription() throws RemoteException {
        try {
            if (useNewInvoke) {
                // A null reply gives a null String.
                Object result = ref.invoke(this, $method_getDeviceControlDescription_81, null, -5160045434281791105L);
                return (String) result;
            } else {
                // Index 81.
                RemoteCall call = ref.newCall(this, operations, 81, 5512829585896287744L);
                ref.invoke(call);
                Object object;
                try {
                    ObjectInput in = call.getInputStream();
                    // The String is read as an object.
                    object = in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return (java.lang.String) object;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            // Without a JposException clause, a JposException from the service would be wrapped
            // here as UnexpectedException.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the device control version as operation 82, declaring only RemoteException.
     */
    public int getDeviceControlVersion() throws RemoteException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDeviceControlVersion_82, null, 8345258849408217881L);
                // The Integer reply is unboxed on return.
                return (java.lang.Integer) result;
            } else {
                // Index 82.
                RemoteCall call = ref.newCall(this, operations, 82, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Four bytes read as the version.
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            // Any checked exception other than RemoteException, including JposException, is
            // wrapped here.
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the device-enabled flag as operation 83.
     */
    public boolean getDeviceEnabled() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDeviceEnabled_83, null, 7884264897127946545L);
                // Unboxes the Boolean reply; null would throw NullPointerException.
                return (Boolean) result;
            } else {
                // Index 83.
                RemoteCall call = ref.newCall(this, operations, 83, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the flag.
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the device service description as operation 84; unlike getDeviceControlDescription,
     * it also passes JposException through.
     */
    public String getDeviceServiceDescription() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Reflective call; the reply is cast to String.
                Object result = ref.invoke(this, $method_getDeviceServiceDescription_84, null, -4738270092026062322L);
                return (String) result;
            } else {
                // Index 84.
                RemoteCall call = ref.newCall(this, operations, 84, 5512829585896287744L);
                ref.invoke(call);
                Object object;
                try {
                    ObjectInput in = call.getInputStream();
                    // The description arrives as a serialized String.
                    object = in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                // Cast after done; a non-String reply throws ClassCastException.
                return (java.lang.String) object;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the device service version as operation 85.
     */
    public int getDeviceServiceVersion() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDeviceServiceVersion_85, null, 4801591821662518099L);
                // Unboxes the Integer reply.
                return (java.lang.Integer) result;
            } else {
                // Index 85.
                RemoteCall call = ref.newCall(this, operations, 85, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // readInt for the version.
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the duplicate-receipt flag as operation 86.
     */
    public boolean getDuplicateReceipt() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDuplicateReceipt_86, null, -7551819676494233013L);
                // Auto-unboxing on return.
                return (java.lang.Boolean) result;
            } else {
                // Index 86.
                RemoteCall call = ref.newCall(this, operations, 86, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads one byte.
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the error level as operation 87.
     */
    public int getErrorLevel() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getErrorLevel_87, null, -5140697990150603876L);
                // The Integer reply is unboxed.
                return (java.lang.Integer) result;
            } else {
                // Index 87.
                RemoteCall call = ref.newCall(this, operations, 87, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Four bytes read as the level.
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the error output ID as operation 88.
     */
    public int getErrorOutID() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getErrorOutID_88, null, -491067371056857222L);
                // Unboxing the Integer reply.
                return (java.lang.Integer) result;
            } else {
                // Index 88.
                RemoteCall call = ref.newCall(this, operations, 88, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // readInt for the ID.
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the error state as operation 89.
     */
    public int getErrorState() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getErrorState_89, null, -1450848013223306686L);
                // The Integer is unboxed on return.
                return (java.lang.Integer) result;
            } else {
                // Index 89.
                RemoteCall call = ref.newCall(this, operations, 89, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the int result.
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the error station as operation 90.
     */
    public int getErrorStation() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getErrorStation_90, null, 7689053437970260094L);
                // Unboxes the Integer reply.
                return (java.lang.Integer) result;
            } else {
                // Index 90.
                RemoteCall call = ref.newCall(this, operations, 90, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Four bytes read as the station.
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the error string as operation 91; a null reply gives null.
     */
    public String getErrorString() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The reply is cast to String without unboxing.
                Object result = ref.invoke(this, $method_getErrorString_91, null, 2395507786653291906L);
                return (String) result;
            } else {
                // Index 91.
                RemoteCall call = ref.newCall(this, operations, 91, 5512829585896287744L);
                ref.invoke(call);
                Object object;
                try {
                    ObjectInput in = call.getInputStream();
                    // The String is read as an object.
                    object = in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                // Cast after done; a mismatch throws ClassCastException.
                return (java.lang.String) object;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the flag-when-idle setting as operation 92.
     */
    public boolean getFlagWhenIdle() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getFlagWhenIdle_92, null, 8105431341413453008L);
                // Auto-unboxing of the Boolean reply.
                return (Boolean) result;
            } else {
                // Index 92.
                RemoteCall call = ref.newCall(this, operations, 92, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads one byte as the flag.
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the freeze-events flag as operation 93.
     */
    public boolean getFreezeEvents() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getFreezeEvents_93, null, -7757083268933793451L);
                // Unboxes the reply on return.
                return (java.lang.Boolean) result;
            } else {
                // Index 93.
                RemoteCall call = ref.newCall(this, operations, 93, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads the boolean result.
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Returns the journal-empty flag as operation 94.
     */
    public boolean getJrnEmpty() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getJrnEmpty_94, null, -9123379939109641283L);
                // Auto-unboxing of the Boolean reply.
                return (Boolean) result;
            } else {
                // Index 94.
                RemoteCall call = ref.newCall(this, operations, 94, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reads one byte.
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }


   /**
    * Returns the journal near-end flag as operation 95. This and the following getters keep a
    * single return after the if/else instead of returning inside each branch.
    */
   public boolean getJrnNearEnd()
      throws RemoteException, JposException
   {
      
      // Declared before the try and assigned on both branches, so the single return after the
      // if/else sees a definitely assigned value, which the compiler requires.
      boolean __result;
      try
      {
         if (useNewInvoke)
         {
            // Reflective call with null arguments and the getJrnNearEnd hash.
            Object __obj = ref.invoke(this, $method_getJrnNearEnd_95,       
               null, 8437302541289128424L);
 
            // Explicit booleanValue; a null reply would throw NullPointerException.
            __result = ((Boolean) __obj).booleanValue();
         }
         else
         {
            // Index 95.
            RemoteCall __call = ref.newCall(this, operations, 95, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Reads one byte as the flag.
               __result = __in.readBoolean();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               // Released in finally before the shared return.
               ref.done(__call);
            }
         }
         
         // One return serves both paths.
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the message length as operation 96, in the single-return style.
    */
   public int getMessageLength()
      throws RemoteException, JposException
   {
      
      // Assigned on either branch before the shared return.
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Null arguments with the getMessageLength hash.
            Object __obj = ref.invoke(this, $method_getMessageLength_96,       
               null, -6470732291315852338L);
 
            // intValue unwraps the Integer.
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 96.
            RemoteCall __call = ref.newCall(this, operations, 96, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Reads four bytes as the length.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the number of header lines as operation 97.
    */
   public int getNumHeaderLines()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Reflective call; the Integer is unwrapped on the next line.
            Object __obj = ref.invoke(this, $method_getNumHeaderLines_97,       
               null, -7854719139930645814L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 97.
            RemoteCall __call = ref.newCall(this, operations, 97, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // readInt for the count.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               // done in finally.
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the number of trailer lines as operation 98.
    */
   public int getNumTrailerLines()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Per-method hash with null arguments.
            Object __obj = ref.invoke(this, $method_getNumTrailerLines_98,       
               null, 6081218372253682489L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 98.
            RemoteCall __call = ref.newCall(this, operations, 98, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Reads the int count.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the number of VAT rates as operation 99.
    */
   public int getNumVatRates()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Reflective call for getNumVatRates.
            Object __obj = ref.invoke(this, $method_getNumVatRates_99,       
               null, 2280520237825708310L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 99.
            RemoteCall __call = ref.newCall(this, operations, 99, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Four bytes read as the count.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the output ID as operation 100.
    */
   public int getOutputID()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Null arguments with the getOutputID hash.
            Object __obj = ref.invoke(this, $method_getOutputID_100,       
               null, -8152560542044857353L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 100.
            RemoteCall __call = ref.newCall(this, operations, 100, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // readInt for the ID.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the physical device description as operation 101.
    */
   public String getPhysicalDeviceDescription()
      throws RemoteException, JposException
   {
      
      String __result;
      try
      {
         if (useNewInvoke)
         {
            // Reflective call; the reply is cast to String.
            Object __obj = ref.invoke(this, $method_getPhysicalDeviceDescription_101,       
               null, -3302057025558817579L);
 
            // A null reply gives null.
            __result = (String) __obj;
         }
         else
         {
            // Index 101.
            RemoteCall __call = ref.newCall(this, operations, 101, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // The cast sits inside the try, so a ClassCastException still runs the finally and
               // then passes through the RuntimeException clause.
               __result = (String) __in.readObject();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            catch (java.lang.ClassNotFoundException __e)
            {
               // A missing class in the reply becomes UnmarshalException.
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               // Released in finally.
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the physical device name as operation 102.
    */
   public String getPhysicalDeviceName()
      throws RemoteException, JposException
   {
      
      String __result;
      try
      {
         if (useNewInvoke)
         {
            // Per-method hash with null arguments.
            Object __obj = ref.invoke(this, $method_getPhysicalDeviceName_102,       
               null, -1115749967077393786L);
 
            // String cast; null stays null.
            __result = (String) __obj;
         }
         else
         {
            // Index 102.
            RemoteCall __call = ref.newCall(this, operations, 102, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Reads the name as an object and casts it.
               __result = (String) __in.readObject();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            catch (java.lang.ClassNotFoundException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the power-notify setting as operation 103.
    */
   public int getPowerNotify()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Reflective call for getPowerNotify.
            Object __obj = ref.invoke(this, $method_getPowerNotify_103,       
               null, 6620525865758225831L);
 
            // Unwraps the Integer.
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 103.
            RemoteCall __call = ref.newCall(this, operations, 103, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Four bytes read as the setting.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the power state as operation 104.
    */
   public int getPowerState()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Null arguments with the getPowerState hash.
            Object __obj = ref.invoke(this, $method_getPowerState_104,       
               null, -3728788755570864299L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 104.
            RemoteCall __call = ref.newCall(this, operations, 104, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // readInt for the state.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the predefined payment lines as operation 105, a String, unlike the boolean
    * capability getter of the same family.
    */
   public String getPredefinedPaymentLines()
      throws RemoteException, JposException
   {
      
      String __result;
      try
      {
         if (useNewInvoke)
         {
            // Reflective call; the reply is cast to String.
            Object __obj = ref.invoke(this, $method_getPredefinedPaymentLines_105,       
               null, 3044700040533263162L);
 
            __result = (String) __obj;
         }
         else
         {
            // Index 105.
            RemoteCall __call = ref.newCall(this, operations, 105, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Reads the lines as one String object.
               __result = (String) __in.readObject();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            catch (java.lang.ClassNotFoundException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               // done in finally.
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the printer state as operation 106.
    */
   public int getPrinterState()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Per-method hash with null arguments.
            Object __obj = ref.invoke(this, $method_getPrinterState_106,       
               null, 8680034059532449118L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 106.
            RemoteCall __call = ref.newCall(this, operations, 106, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Four bytes read as the state.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the quantity decimal places as operation 107.
    */
   public int getQuantityDecimalPlaces()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Reflective call for getQuantityDecimalPlaces.
            Object __obj = ref.invoke(this, $method_getQuantityDecimalPlaces_107,       
               null, 9118263066275549630L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 107.
            RemoteCall __call = ref.newCall(this, operations, 107, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // readInt for the value.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the quantity length as operation 108.
    */
   public int getQuantityLength()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Null arguments with the getQuantityLength hash.
            Object __obj = ref.invoke(this, $method_getQuantityLength_108,       
               null, 524222467446195585L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 108.
            RemoteCall __call = ref.newCall(this, operations, 108, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Reads the int result.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the receipt-empty flag as operation 109.
    */
   public boolean getRecEmpty()
      throws RemoteException, JposException
   {
      
      boolean __result;
      try
      {
         if (useNewInvoke)
         {
            // Reflective call; booleanValue unwraps the reply.
            Object __obj = ref.invoke(this, $method_getRecEmpty_109,       
               null, 3092126502076302399L);
 
            __result = ((Boolean) __obj).booleanValue();
         }
         else
         {
            // Index 109.
            RemoteCall __call = ref.newCall(this, operations, 109, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Reads one byte.
               __result = __in.readBoolean();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the receipt near-end flag as operation 110.
    */
   public boolean getRecNearEnd()
      throws RemoteException, JposException
   {
      
      boolean __result;
      try
      {
         if (useNewInvoke)
         {
            // Per-method hash with null arguments.
            Object __obj = ref.invoke(this, $method_getRecNearEnd_110,       
               null, -1424032016600030318L);
 
            __result = ((Boolean) __obj).booleanValue();
         }
         else
         {
            // Index 110.
            RemoteCall __call = ref.newCall(this, operations, 110, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Reads the flag.
               __result = __in.readBoolean();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the remaining fiscal memory as operation 111, an int count.
    */
   public int getRemainingFiscalMemory()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Reflective call; the Integer is unwrapped.
            Object __obj = ref.invoke(this, $method_getRemainingFiscalMemory_111,       
               null, -6605849939430211157L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 111.
            RemoteCall __call = ref.newCall(this, operations, 111, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Four bytes read as the amount.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the reserved word as operation 112, a String.
    */
   public String getReservedWord()
      throws RemoteException, JposException
   {
      
      String __result;
      try
      {
         if (useNewInvoke)
         {
            // Null arguments with the getReservedWord hash.
            Object __obj = ref.invoke(this, $method_getReservedWord_112,       
               null, -66419415174976249L);
 
            __result = (String) __obj;
         }
         else
         {
            // Index 112.
            RemoteCall __call = ref.newCall(this, operations, 112, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Reads and casts the String reply.
               __result = (String) __in.readObject();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            catch (java.lang.ClassNotFoundException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the slip selection as operation 113.
    */
   public int getSlipSelection()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Reflective call for getSlipSelection.
            Object __obj = ref.invoke(this, $method_getSlipSelection_113,       
               null, -417163173958792074L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 113.
            RemoteCall __call = ref.newCall(this, operations, 113, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // readInt for the selection.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the slip-empty flag as operation 114.
    */
   public boolean getSlpEmpty()
      throws RemoteException, JposException
   {
      
      boolean __result;
      try
      {
         if (useNewInvoke)
         {
            // Per-method hash with null arguments.
            Object __obj = ref.invoke(this, $method_getSlpEmpty_114,       
               null, 1306973187975953503L);
 
            __result = ((Boolean) __obj).booleanValue();
         }
         else
         {
            // Index 114.
            RemoteCall __call = ref.newCall(this, operations, 114, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Reads one byte.
               __result = __in.readBoolean();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the slip near-end flag as operation 115.
    */
   public boolean getSlpNearEnd()
      throws RemoteException, JposException
   {
      
      boolean __result;
      try
      {
         if (useNewInvoke)
         {
            // Reflective call; the Boolean is unwrapped.
            Object __obj = ref.invoke(this, $method_getSlpNearEnd_115,       
               null, -1261642493958096050L);
 
            __result = ((Boolean) __obj).booleanValue();
         }
         else
         {
            // Index 115.
            RemoteCall __call = ref.newCall(this, operations, 115, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Reads the flag.
               __result = __in.readBoolean();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Returns the device state as operation 116. Only RemoteException is declared, so there is no
    * JposException clause.
    */
   public int getState()
      throws RemoteException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            // Null arguments with the getState hash.
            Object __obj = ref.invoke(this, $method_getState_116,       
               null, 905183520575560769L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            // Index 116.
            RemoteCall __call = ref.newCall(this, operations, 116, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // Four bytes read as the state.
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         // A JposException from the service would be wrapped here, since this method does not
         // declare it.
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Forwards the totalizer query as remote operation 117. The arguments go out in the order
    * VatID, optArgs, data, and the receiving side has to read them in that same order. The filled
    * copy of data is read back from the call and returned; this method never writes into data
    * itself.
    */
   public String[] getTotalizer(int VatID, int optArgs, String[] data)
      throws RemoteException, JposException
   {
      
      // Both paths stay inside one try, so the shared catch chain handles marshalling, call and
      // reply failures.
      try
      {
         if (useNewInvoke)
         {
            // VatID and optArgs are boxed, and data is passed as it is for RemoteRef to serialize.
            Object __result = ref.invoke(this, $method_getTotalizer_117,       
               new Object[] 
                  { 
                     new Integer(VatID),
                     new Integer(optArgs),
                     data
                  },
               -120696344053096529L);
            return (String[]) __result;
         }
         else
         {
            // Index 117 with the interface-wide hash.
            RemoteCall __call = ref.newCall(this, operations, 117, 5512829585896287744L);
            try
            {
               ObjectOutput __out = __call.getOutputStream();
               __out.writeInt(VatID);
               // optArgs is a plain int here, written raw, unlike the int[] optArgs of getData.
               __out.writeInt(optArgs);
               // A null data array is written as a null reference.
               __out.writeObject(data);
            }
            catch (java.io.IOException __e)
            {
               throw new MarshalException("error marshalling arguments", __e);
            }
            // Runs the call once all three arguments are written.
            ref.invoke(__call);
            String[] __result;
            try
            {
               ObjectInput __in = __call.getInputStream();
               // The String[] reply is cast inside the try, so a ClassCastException still runs the
               // finally.
               __result = (String[]) __in.readObject();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            catch (ClassNotFoundException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               // Released in finally.
               ref.done(__call);
            }
            return __result;
         }
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


    /**
     * Returns the remote training-mode flag.
     */
    public boolean getTrainingModeActive() throws RemoteException, JposException {
        // The reflective branch returns, so the numbered path below runs only when useNewInvoke is
        // false.
        try {
            if (useNewInvoke) {
                // Null arguments with the getTrainingModeActive hash.
                Object $result = ref.invoke(this, $method_getTrainingModeActive_118, null, 8867060741303327064L);
                // booleanValue unwraps the reply; a null reply would throw NullPointerException.
                return ((Boolean) $result).booleanValue();
            }
            // Index 118.
            RemoteCall call = ref.newCall(this, operations, 118, 5512829585896287744L);
            ref.invoke(call);
            boolean $result;
            try {
                ObjectInput in = call.getInputStream();
                // Reads one byte as the flag.
                $result = in.readBoolean();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // done in finally.
                ref.done(call);
            }
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * vatData is serialized as an object. The remote side works on its own copy and the filled copy
     * is returned; this call never changes the caller's array itself.
     */
    public int[] getVatEntry(int vatIndex, int entryIndex, int[] vatData) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // vatIndex and entryIndex are boxed, while vatData goes into the array as it is.
                Object $result = ref.invoke(this, $method_getVatEntry_119, new Object[] { new Integer(vatIndex), new Integer(entryIndex), vatData }, -3621349579221667038L);
                return (int[]) $result;
            } else {
                // Index 119 selects getVatEntry.
                RemoteCall call = ref.newCall(this, operations, 119, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The two indices are written before the array, in parameter order.
                    out.writeInt(vatIndex);
                    out.writeInt(entryIndex);
                    // The array is one serialized object; a null array goes out as a null
                    // reference.
                    out.writeObject(vatData);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                int[] $result;
                try {
                    ObjectInput in = call.getInputStream();
                    // Reads back an int[] and casts it inside the try.
                    $result = (int[]) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    // Released in finally.
                    ref.done(call);
                }
                return $result;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards open as operation 120 with the device name as a serialized String.
     */
    public void open(String deviceName) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Single-element argument array holding the name.
                ref.invoke(this, $method_open_120, new Object[] { deviceName }, -4649883205072144623L);
            } else {
                // Index 120.
                RemoteCall call = ref.newCall(this, operations, 120, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // A null name is written as a null reference and left to the service to judge.
                    out.writeObject(deviceName);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                // Runs the remote open; a JposException raised there passes through unchanged.
                ref.invoke(call);
                // There is no explicit return; the else branch simply ends here.
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printDuplicateReceipt, operation 121, with no arguments.
     */
    public void printDuplicateReceipt() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Null arguments with the per-method hash.
                ref.invoke(this, $method_printDuplicateReceipt_121, null, -6065446106954488623L);
            } else {
                // Index 121; no payload is written.
                RemoteCall call = ref.newCall(this, operations, 121, 5512829585896287744L);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printFiscalDocumentLine as operation 122 with one String.
     */
    public void printFiscalDocumentLine(String line) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The line is passed in the argument array as it is.
                ref.invoke(this, $method_printFiscalDocumentLine_122, new Object[] { line }, 1771676816381633238L);
            } else {
                // Index 122.
                RemoteCall call = ref.newCall(this, operations, 122, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The String is serialized as an object.
                    out.writeObject(line);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printFixedOutput as operation 123 with station, code and data.
     */
    public void printFixedOutput(int station, int code, String data) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Two boxed ints followed by the String, matching the resolved parameter order.
                ref.invoke(this, $method_printFixedOutput_123, new Object[] { new Integer(station), new Integer(code), data }, 6971862119754260735L);
            } else {
                // Index 123.
                RemoteCall call = ref.newCall(this, operations, 123, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // station, then code, then data; the reading side depends on this order.
                    out.writeInt(station);
                    out.writeInt(code);
                    out.writeObject(data);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printNormal as operation 124 with a station and the text to print.
     */
    public void printNormal(int station, String data) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Boxed station followed by the data String.
                ref.invoke(this, $method_printNormal_124, new Object[] { new Integer(station), data }, -625149461943728782L);
            } else {
                // Index 124.
                RemoteCall call = ref.newCall(this, operations, 124, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(station);
                    // The text is serialized as an object after the raw int station.
                    out.writeObject(data);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printPeriodicTotalsReport as operation 125 with two date Strings.
     */
    public void printPeriodicTotalsReport(String startDate, String endDate) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // startDate and endDate in that order; swapping them would reverse the report
                // range.
                ref.invoke(this, $method_printPeriodicTotalsReport_125, new Object[] { startDate, endDate }, 3111480163567364476L);
            } else {
                // Index 125.
                RemoteCall call = ref.newCall(this, operations, 125, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(startDate);
                    // endDate is written second, after startDate.
                    out.writeObject(endDate);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printPowerLossReport, operation 126, with no arguments.
     */
    public void printPowerLossReport() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Null arguments with the per-method hash.
                ref.invoke(this, $method_printPowerLossReport_126, null, -5287530208197497278L);
            } else {
                // Index 126; nothing is marshalled.
                RemoteCall call = ref.newCall(this, operations, 126, 5512829585896287744L);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printRecItem as operation 127 with six arguments of mixed types.
     */
    public void printRecItem(String description, long price, int quantity, int vatIndex, long amount, String vatId) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Longs and ints are boxed as Long and Integer, while the two Strings go in as
                // they are, in parameter order.
                ref.invoke(this, $method_printRecItem_127, new Object[] { description, new Long(price), new Integer(quantity), new Integer(vatIndex), new Long(amount), vatId }, 5737831184521207019L);
            } else {
                // Index 127.
                RemoteCall call = ref.newCall(this, operations, 127, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(description);
                    // writeLong sends eight bytes, so price and amount each take twice the space
                    // of the int fields.
                    out.writeLong(price);
                    out.writeInt(quantity);
                    out.writeInt(vatIndex);
                    out.writeLong(amount);
                    // vatId is the last field, written as an object after the second long.
                    out.writeObject(vatId);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printRecItemAdjustment as operation 128 with an adjustment type, a description, an
     * amount and a VAT index.
     */
    public void printRecItemAdjustment(int adjustmentType, String description, long amount, int vatIndex) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Argument array order: Integer, String, Long, Integer.
                ref.invoke(this, $method_printRecItemAdjustment_128, new Object[] { new Integer(adjustmentType), description, new Long(amount), new Integer(vatIndex) }, 265624565135733458L);
            } else {
                // Index 128.
                RemoteCall call = ref.newCall(this, operations, 128, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Writes int, object, long and int in parameter order, with the amount as
                    // eight bytes.
                    out.writeInt(adjustmentType);
                    out.writeObject(description);
                    out.writeLong(amount);
                    out.writeInt(vatIndex);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printRecMessage as operation 129 with one String.
     */
    public void printRecMessage(String message) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The message is passed as it is.
                ref.invoke(this, $method_printRecMessage_129, new Object[] { message }, 682498362674475528L);
            } else {
                // Index 129.
                RemoteCall call = ref.newCall(this, operations, 129, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Serialized as a single object.
                    out.writeObject(message);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printRecNotPaid as operation 130 with a description and an amount.
     */
    public void printRecNotPaid(String description, long amount) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // String, then boxed Long.
                ref.invoke(this, $method_printRecNotPaid_130, new Object[] { description, new Long(amount) }, -4086668407507619158L);
            } else {
                // Index 130.
                RemoteCall call = ref.newCall(this, operations, 130, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(description);
                    // The amount follows the description as a raw long.
                    out.writeLong(amount);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printRecRefund as operation 131 with a description, an amount and a VAT index.
     */
    public void printRecRefund(String description, long amount, int vatIndex) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // String, Long and Integer, in parameter order.
                ref.invoke(this, $method_printRecRefund_131, new Object[] { description, new Long(amount), new Integer(vatIndex) }, 6757585291585400010L);
            } else {
                // Index 131.
                RemoteCall call = ref.newCall(this, operations, 131, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(description);
                    out.writeLong(amount);
                    // vatIndex is written last as an int.
                    out.writeInt(vatIndex);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printRecSubtotal as operation 132 with a single long amount.
     */
    public void printRecSubtotal(long amount) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The amount is boxed as a Long.
                ref.invoke(this, $method_printRecSubtotal_132, new Object[] { new Long(amount) }, -6380437606873416742L);
            } else {
                // Index 132.
                RemoteCall call = ref.newCall(this, operations, 132, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Eight bytes for the amount.
                    out.writeLong(amount);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printRecSubtotalAdjustment as operation 133 with a type, a description and an
     * amount.
     */
    public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Integer, String and Long, in parameter order.
                ref.invoke(this, $method_printRecSubtotalAdjustment_133, new Object[] { new Integer(adjustmentType), description, new Long(amount) }, 5437987323409681505L);
            } else {
                // Index 133.
                RemoteCall call = ref.newCall(this, operations, 133, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The type goes first as an int, then the description and the amount.
                    out.writeInt(adjustmentType);
                    out.writeObject(description);
                    out.writeLong(amount);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printRecTotal as operation 134 with total, payment and description.
     */
    public void printRecTotal(long total, long payment, String description) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Two boxed Longs followed by the description.
                ref.invoke(this, $method_printRecTotal_134, new Object[] { new Long(total), new Long(payment), description }, 2238890137860287635L);
            } else {
                // Index 134.
                RemoteCall call = ref.newCall(this, operations, 134, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // total is written before payment; swapping them would swap the amounts the
                    // service sees.
                    out.writeLong(total);
                    out.writeLong(payment);
                    out.writeObject(description);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printRecVoid as operation 135 with a description.
     */
    public void printRecVoid(String description) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Single String argument.
                ref.invoke(this, $method_printRecVoid_135, new Object[] { description }, -4314105241696988724L);
            } else {
                // Index 135.
                RemoteCall call = ref.newCall(this, operations, 135, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Serialized as one object.
                    out.writeObject(description);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printRecVoidItem as operation 136 with six arguments, ending in an int department
     * rather than a String.
     */
    public void printRecVoidItem(String description, long amount, int quantity, int vatIndex, long unitPrice, int department) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Boxes the longs and ints in parameter order, with the description first.
                ref.invoke(this, $method_printRecVoidItem_136, new Object[] { description, new Long(amount), new Integer(quantity),
                    new Integer(vatIndex), new Long(unitPrice), new Integer(department) }, -5862454204878130172L);
            } else {
                // Index 136.
                RemoteCall call = ref.newCall(this, operations, 136, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(description);
                    // amount is written as a long right after the description.
                    out.writeLong(amount);
                    out.writeInt(quantity);
                    out.writeInt(vatIndex);
                    out.writeLong(unitPrice);
                    // department is the final field, written as a raw int.
                    out.writeInt(department);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printReport as operation 137 with a report type and two range Strings.
     */
    public void printReport(int reportType, String startNum, String endNum) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Integer type, then startNum and endNum as they are.
                ref.invoke(this, $method_printReport_137, new Object[] { new Integer(reportType), startNum, endNum }, 285423085351569056L);
            } else {
                // Index 137.
                RemoteCall call = ref.newCall(this, operations, 137, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(reportType);
                    out.writeObject(startNum);
                    // endNum follows startNum.
                    out.writeObject(endNum);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printXReport, operation 138, with no arguments.
     */
    public void printXReport() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Null arguments with the per-method hash.
                ref.invoke(this, $method_printXReport_138, null, 2024027274262995417L);
            } else {
                // Index 138.
                RemoteCall call = ref.newCall(this, operations, 138, 5512829585896287744L);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards printZReport, operation 139, with no arguments.
     */
    public void printZReport() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Null arguments with the printZReport hash.
                ref.invoke(this, $method_printZReport_139, null, 3450489770719102675L);
            } else {
                // Index 139.
                RemoteCall call = ref.newCall(this, operations, 139, 5512829585896287744L);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }


    /**
     * Forwards release, operation 140, with no arguments.
     */
    public void release() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Reflective call with null arguments.
                ref.invoke(this, $method_release_140, null, 8576058822482212403L);
            } else {
                // Index 140; invoke runs the remote release.
                RemoteCall call = ref.newCall(this, operations, 140, 5512829585896287744L);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Asks the remote side to drop a DirectIO listener as operation 141; only RemoteException is
     * declared.
     */
    public void removeDirectIOListener(IDirectIOListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The listener is sent in a one-element array; whether it matches a registered one
                // is decided remotely.
                ref.invoke(this, $method_removeDirectIOListener_141, new Object[] { listener },
                        461566679886350278L);
            } else {
                // Index 141.
                RemoteCall call = ref.newCall(this, operations, 141, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The listener is serialized the same way as in addDirectIOListener.
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Checked exceptions, including any JposException, are wrapped here.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Removes an error listener as operation 142.
     */
    public void removeErrorListener(IErrorListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                // Single-element argument array with the per-method hash.
                ref.invoke(this, $method_removeErrorListener_142, new Object[] { listener },
                        5405675892870235754L);
            } else {
                // Index 142.
                RemoteCall call = ref.newCall(this, operations, 142, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Serializes the listener reference.
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Removes an output-complete listener as operation 143.
     */
    public void removeOutputCompleteListener(IOutputCompleteListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                // Reflective call with the listener as the only argument.
                ref.invoke(this, $method_removeOutputCompleteListener_143, new Object[] { listener },
                        6885096773206652681L);
            } else {
                // Index 143.
                RemoteCall call = ref.newCall(this, operations, 143, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Writes the listener as an object.
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Removes a status-update listener as operation 144, the last of the remove-listener entries.
     */
    public void removeStatusUpdateListener(IStatusUpdateListenerEx listener)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                // Single listener argument with its hash.
                ref.invoke(this, $method_removeStatusUpdateListener_144, new Object[] { listener },
                        -1618700296581765409L);
            } else {
                // Index 144.
                RemoteCall call = ref.newCall(this, operations, 144, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Serializes the listener.
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards resetPrinter, operation 145, with no arguments.
     */
    public void resetPrinter() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Null arguments with the per-method hash.
                ref.invoke(this, $method_resetPrinter_145, null, -3409539140388587228L);
            } else {
                // Index 145; nothing is marshalled.
                RemoteCall call = ref.newCall(this, operations, 145, 5512829585896287744L);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets async mode remotely as operation 146, the first of the setters.
     */
    public void setAsyncMode(boolean asyncMode) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Boolean.valueOf reuses the cached TRUE and FALSE instances instead of allocating
                // a new Boolean.
                ref.invoke(this, $method_setAsyncMode_146, new Object[] { Boolean.valueOf(asyncMode) },
                        8572626672913650999L);
            } else {
                // Index 146.
                RemoteCall call = ref.newCall(this, operations, 146, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // One byte carries the flag.
                    out.writeBoolean(asyncMode);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets the check-total flag as operation 147.
     */
    public void setCheckTotal(boolean checkTotal) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The flag is boxed with Boolean.valueOf.
                ref.invoke(this, $method_setCheckTotal_147, new Object[] { Boolean.valueOf(checkTotal) },
                        -165003125692038054L);
            } else {
                // Index 147.
                RemoteCall call = ref.newCall(this, operations, 147, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Writes the flag as a single byte.
                    out.writeBoolean(checkTotal);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets the printer date as operation 148, sent as a String.
     */
    public void setDate(String date) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The date String is passed as it is, with no format check on this side.
                ref.invoke(this, $method_setDate_148, new Object[] { date }, -3314969563558056654L);
            } else {
                // Index 148.
                RemoteCall call = ref.newCall(this, operations, 148, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Serialized as an object; null goes out as a null reference.
                    out.writeObject(date);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Enables or disables the device as operation 149.
     */
    public void setDeviceEnabled(boolean deviceEnabled) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Boxed with Boolean.valueOf.
                ref.invoke(this, $method_setDeviceEnabled_149, new Object[] { Boolean.valueOf(deviceEnabled) },
                        -8592372050372271680L);
            } else {
                // Index 149.
                RemoteCall call = ref.newCall(this, operations, 149, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // A single byte for the flag.
                    out.writeBoolean(deviceEnabled);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets the duplicate-receipt flag as operation 150.
     */
    public void setDuplicateReceipt(boolean duplicateReceipt) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The boxed flag is the only argument.
                ref.invoke(this, $method_setDuplicateReceipt_150,
                        new Object[] { Boolean.valueOf(duplicateReceipt) }, -441258425094733253L);
            } else {
                // Index 150.
                RemoteCall call = ref.newCall(this, operations, 150, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Writes the flag.
                    out.writeBoolean(duplicateReceipt);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets flag-when-idle as operation 151.
     */
    public void setFlagWhenIdle(boolean flagWhenIdle) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Boolean.valueOf boxing with the per-method hash.
                ref.invoke(this, $method_setFlagWhenIdle_151, new Object[] { Boolean.valueOf(flagWhenIdle) },
                        -5719264585483607331L);
            } else {
                // Index 151.
                RemoteCall call = ref.newCall(this, operations, 151, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // One byte on the stream.
                    out.writeBoolean(flagWhenIdle);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets freeze-events as operation 152.
     */
    public void setFreezeEvents(boolean freeze) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Boxed flag with the per-method hash.
                ref.invoke(this, $method_setFreezeEvents_152, new Object[] { Boolean.valueOf(freeze) },
                        3341393572402809068L);
            } else {
                // Index 152.
                RemoteCall call = ref.newCall(this, operations, 152, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Writes the freeze flag.
                    out.writeBoolean(freeze);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets a header line as operation 153 with an index, a text and a flag.
     */
    public void setHeaderLine(int index, String text, boolean flags)
            throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Integer.valueOf and Boolean.valueOf box the primitives around the text, in
                // parameter order.
                ref.invoke(this, $method_setHeaderLine_153,
                        new Object[] { Integer.valueOf(index), text, Boolean.valueOf(flags) },
                        2371739390309120029L);
            } else {
                // Index 153.
                RemoteCall call = ref.newCall(this, operations, 153, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // index, then text, then flags; the same order as in setTrailerLine.
                    out.writeInt(index);
                    out.writeObject(text);
                    out.writeBoolean(flags);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets the POS and cashier IDs as operation 154.
     */
    public void setPOSID(String posId, String cashierId) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // posId first, cashierId second.
                ref.invoke(this, $method_setPOSID_154, new Object[] { posId, cashierId }, 5444883743220666999L);
            } else {
                // Index 154.
                RemoteCall call = ref.newCall(this, operations, 154, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(posId);
                    // cashierId follows posId on the stream.
                    out.writeObject(cashierId);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets power-notify as operation 155.
     */
    public void setPowerNotify(int powerNotify) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The int is boxed with Integer.valueOf.
                ref.invoke(this, $method_setPowerNotify_155, new Object[] { Integer.valueOf(powerNotify) },
                        -7500966315516310591L);
            } else {
                // Index 155.
                RemoteCall call = ref.newCall(this, operations, 155, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Four bytes for the setting.
                    out.writeInt(powerNotify);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets the slip selection as operation 156.
     */
    public void setSlipSelection(int slipSelection) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Integer.valueOf boxing with the per-method hash.
                ref.invoke(this, $method_setSlipSelection_156, new Object[] { Integer.valueOf(slipSelection) },
                        -6864160491994533179L);
            } else {
                // Index 156.
                RemoteCall call = ref.newCall(this, operations, 156, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Writes the selection as an int.
                    out.writeInt(slipSelection);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets the store fiscal ID as operation 157.
     */
    public void setStoreFiscalID(String id) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The ID String is passed as it is.
                ref.invoke(this, $method_setStoreFiscalID_157, new Object[] { id }, 6928388180520930503L);
            } else {
                // Index 157.
                RemoteCall call = ref.newCall(this, operations, 157, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Serialized as an object.
                    out.writeObject(id);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets a trailer line as operation 158, marshalled the same way as setHeaderLine.
     */
    public void setTrailerLine(int index, String text, boolean flags)
            throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Boxed index, text, boxed flag.
                ref.invoke(this, $method_setTrailerLine_158,
                        new Object[] { Integer.valueOf(index), text, Boolean.valueOf(flags) },
                        8479239908391375577L);
            } else {
                // Index 158.
                RemoteCall call = ref.newCall(this, operations, 158, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // index, text, flags in that order.
                    out.writeInt(index);
                    out.writeObject(text);
                    out.writeBoolean(flags);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards setVatTable, operation 159, with no arguments.
     */
    public void setVatTable() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Null arguments with the per-method hash.
                ref.invoke(this, $method_setVatTable_159, null, -4498760639100979160L);
            } else {
                // Index 159; no payload.
                RemoteCall call = ref.newCall(this, operations, 159, 5512829585896287744L);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sets one VAT value as operation 160 with an index and a value String.
     */
    public void setVatValue(int index, String vatValue) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The index is boxed with Integer.valueOf, then the value String.
                ref.invoke(this, $method_setVatValue_160, new Object[] { Integer.valueOf(index), vatValue },
                        7830520938985333800L);
            } else {
                // Index 160.
                RemoteCall call = ref.newCall(this, operations, 160, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The int index precedes the String value on the stream.
                    out.writeInt(index);
                    out.writeObject(vatValue);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards verifyItem as operation 161, the final entry in operations, with an item name and
     * an index.
     */
    public void verifyItem(String itemName, int index) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Argument order puts the String first, unlike setVatValue, because it follows
                // this method's own parameter order.
                ref.invoke(this, $method_verifyItem_161, new Object[] { itemName, Integer.valueOf(index) },
                        4073372066482038202L);
            } else {
                // Index 161 is the highest operation number in the table.
                RemoteCall call = ref.newCall(this, operations, 161, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The name is written before the int index.
                    out.writeObject(itemName);
                    out.writeInt(index);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            // Wraps checked exceptions other than RemoteException and JposException, as every
            // method with both declared does.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
