package uk.co.calvanex.system.jpos.services.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteStub;

import jpos.JposException;

/**
 * Stub class for remote object FiscalPrinterControl13WrapperEx
 */

public final class FiscalPrinterControl13WrapperEx_Stub extends RemoteStub implements IFiscalPrinterControl13Ex, Remote{
    // When set, calls go through the reflective Method handles below instead of the operations table
    private static boolean useNewInvoke;

    /**
     * These handles are used only when useNewInvoke is set, and each must be assigned before that
     * flag is turned on. The number at the end of each name matches the operation number its
     * getter uses on the operations-table path, so both paths address the same remote method.
     */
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
		try 
        {
            if(useNewInvoke)
            {
                // On this path the remote reference handles the whole exchange. The long argument
                // is the per-method hash that ref.invoke expects alongside the Method. The getter
                // takes no parameters, so the argument array is null.
                Object result = ref.invoke(this, $method_getAmountDecimalPlace_26, null, 7491061291762544657L);
                // The int comes back boxed. A null or non-Integer result fails here with a
                // RuntimeException, which the first catch below rethrows unchanged.
                return ((Integer) result).intValue();
            }

            // On the table path, 26 is this getter's index into operations and must match the
            // position the receiving side expects. The long is the hash passed to newCall, and
            // every call in this stub passes the same one. Renumbering a getter on one side only
            // would run a different operation.
            RemoteCall call = ref.newCall(this, operations, 26, 5512829585896287744L);

            // Sends the call and blocks for the reply. An exception raised by the remote method is
            // rethrown from here and reaches the matching catch below.
            ref.invoke(call);

            int result;

            try 
            {
                // Nothing was written before invoking because the getter has no arguments, so the
                // stream holds only the return value.
                ObjectInput in = call.getInputStream();

                // Must read exactly the type written for this operation. That is an int here and
                // for getCapPowerReporting, and a boolean for the other getters.
                result = in.readInt();
            } 
            catch(IOException e) 
            {
                // A short or mismatched reply surfaces as an UnmarshalException, which is a
                // RemoteException, so callers still see only the declared exception types.
                throw new UnmarshalException("error unmarshalling return", e);
            } 
            finally 
            {
                // Runs whether the read succeeded or not, so the call is always released once a
                // reply has been received.
                ref.done(call);
            }

            return result;
		} 
		catch(RuntimeException e) 
        {
			// These three rethrows let unchecked exceptions, RemoteException and JposException
			// reach the caller unwrapped. They must stay ahead of the catch of Exception, or they
			// would be wrapped as unexpected.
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
            // ref.invoke is declared to throw Exception. Any checked exception outside this
            // method's throws clause is wrapped in UnexpectedException, itself a RemoteException,
            // so the declared signature still holds.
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
		try {
            if(useNewInvoke)
            {
                // Same two paths as getAmountDecimalPlace. Here the boxed result must be a
                // Boolean; null or any other type fails with a RuntimeException that is passed
                // through.
                Object result = ref.invoke(this, $method_getAsyncMode_27, null, -5835464497481722987L);
                return ((Boolean) result).booleanValue();
            }

			// Operation number 27 sits directly after getAmountDecimalPlace's 26. The numbers in
			// this stub run in the same order as the Method fields and must stay aligned with the
			// receiving side.
			RemoteCall call = ref.newCall(this, operations, 27, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				// One boolean is the entire reply for this operation; reading any other type would
				// misread the stream.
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
	 * Get the value of the get additional lines property of the
	 * Fiscal Printer device
	 * 
	 * @return the get additional lines property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapAdditionalLines() throws RemoteException, JposException {
		try {
            if(useNewInvoke)
            {
                // Each Method handle is paired with its own hash. Swapping the handle or the hash
                // between getters would call a different remote method on this path.
                Object result = ref.invoke(this, $method_getCapAdditionalLines_28, null, 4783232322830395232L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 28; the rest of the body follows the same pattern as getAsyncMode.
			RemoteCall call = ref.newCall(this, operations, 28, 5512829585896287744L);

            ref.invoke(call);

			boolean result;

			try {
				ObjectInput in = call.getInputStream();

				result = in.readBoolean();
			} catch(IOException e) {
				throw new UnmarshalException("error unmarshalling return", e);
			} finally {
				// Releases the call even when readBoolean fails, as in every getter here.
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
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapAmountAdjustment_29, null, -7791914535152172543L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 29; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 29, 5512829585896287744L);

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
	 * Get the value of the get amount not paid property of the Fiscal
	 * Printer device
	 * 
	 * @return the get amount not paid property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapAmountNotPaid() throws RemoteException, JposException {
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapAmountNotPaid_30, null, 328236506130284834L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 30; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 30, 5512829585896287744L);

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
	 * Get the value of the get check total property of the Fiscal
	 * Printer device
	 * 
	 * @return the get check total property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapCheckTotal() throws RemoteException, JposException {
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapCheckTotal_31, null, 1549029687724006479L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 31; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 31, 5512829585896287744L);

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
	 * Get the value of the get cover sensor property of the Fiscal
	 * Printer device
	 * 
	 * @return the get cover sensor property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapCoverSensor() throws RemoteException, JposException {
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapCoverSensor_32, null, 2525690520968075243L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 32; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 32, 5512829585896287744L);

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
	 * Get the value of the get double width property of the Fiscal
	 * Printer device
	 * 
	 * @return the get double width property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapDoubleWidth() throws RemoteException, JposException {
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapDoubleWidth_33, null, -2849269090090900385L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 33; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 33, 5512829585896287744L);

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
	 * Get the value of the get duplicate receipt property of the
	 * Fiscal Printer device
	 * 
	 * @return the get duplicate receipt property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapDuplicateReceipt() throws RemoteException, JposException {
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapDuplicateReceipt_34, null, -3231692967102343975L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 34; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 34, 5512829585896287744L);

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
	 * Get the value of the get fixed output property of the Fiscal
	 * Printer device
	 * 
	 * @return the get fixed output property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapFixedOutput() throws RemoteException, JposException {
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapFixedOutput_35, null, -4484181897632445691L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 35; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 35, 5512829585896287744L);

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
	 * Get the value of the get has vat table property of the Fiscal
	 * Printer device
	 * 
	 * @return the get has vat table property of the Fiscal Printer device
	 * @throws JposException
	 *             if error occurs getting the property
	 */
	public boolean getCapHasVatTable() throws RemoteException, JposException {
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapHasVatTable_36, null, -8219726436438106777L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 36; the reply is a single boolean.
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
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapIndependentHeader_37, null, -3751627955646168306L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 37; the reply is a single boolean.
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
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapItemList_38, null, -2348445750734164109L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 38; the reply is a single boolean.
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
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapJrnEmptySensor_39, null, 12174449136558389L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 39; the reply is a single boolean.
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
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapJrnNearEndSensor_40, null, -5594488277729768242L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 40; the reply is a single boolean.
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
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapJrnPresent_41, null, -434243176923281116L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 41; the reply is a single boolean.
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
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapNonFiscalMode_42, null, 8633861126677003198L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 42; the reply is a single boolean.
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
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapOrderAdjustmentFirst_43, null, 6906422833847290000L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 43; the reply is a single boolean.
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
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapPercentAdjustment_44, null, -3834221002666341459L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 44; the reply is a single boolean.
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
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapPositiveAdjustment_45, null, -8928694086459796136L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 45; the reply is a single boolean.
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
		try {
            if(useNewInvoke)
            {
                Object result = ref.invoke(this, $method_getCapPowerLossReport_46, null, 8228580841615008021L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 46; the reply is a single boolean.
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
		try {
            if(useNewInvoke)
            {
                // Unlike the neighbouring capability getters, this property is an int. The boxed
                // result must be an Integer, not a Boolean.
                Object result = ref.invoke(this, $method_getCapPowerReporting_47, null, -8556731077296890237L);
                return ((Integer) result).intValue();
            }

			// Operation 47; the reply is a single int.
			RemoteCall call = ref.newCall(this, operations, 47, 5512829585896287744L);

            ref.invoke(call);

			int result;

			try {
				ObjectInput in = call.getInputStream();

				// Reads four bytes rather than one. Using readBoolean here, as the other
				// capability getters do, would leave the stream misread.
				result = in.readInt();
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
                // Last Method handle in the set. Its hash and its operation number 48 must both be
                // kept in step with the receiving side.
                Object result = ref.invoke(this, $method_getCapPredefinedPaymentLines_48, null, 3056152439256310224L);
                return ((Boolean) result).booleanValue();
            }

			// Operation 48, the highest number used in this stub; the reply is a single boolean.
			RemoteCall call = ref.newCall(this, operations, 48, 5512829585896287744L);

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
			// As in every getter here, unchecked exceptions, RemoteException and JposException
			// pass through unchanged, and only other checked exceptions are wrapped below.
			throw e;
        } catch(RemoteException e) {
			throw e;
        } catch(JposException e) {
			throw e;
        } catch(Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
	}
}
