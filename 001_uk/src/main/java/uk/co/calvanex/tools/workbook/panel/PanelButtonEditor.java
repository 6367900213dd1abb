/*
 * Builds a form that edits one panel button: a text field for its label and a combo box choosing
 * its action name from a fixed list. The constructor highlights the button through the base
 * class's shared state and fills both controls from the button's current label and name. It then
 * attaches listeners that write edits straight back to the button. Each listener compares the new
 * value with the button's current one and calls the owner's markDirty only when they differ.
 */
package uk.co.calvanex.tools.workbook.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * An editor for panel buttons.
 */
public class PanelButtonEditor extends CommonButtonEditor {
    /**
     * The list of all buttons.
     */
    private static final String[] appEvents = new String[] {
        IPanelEditor.NONE,
        "accountPayIn",
        "accountPayment",
        "accountTender",
        "addFloat",
        "addItemUnknown",
        "back",
        "banking",
        "blindSpotCheck",
        "budgensCoupon",
        "cacheVersion",
        "cancel",
        "carParkVouchers",
        "cashSummary",
        "cashTender",
        "changePassword",
        "checkWeigh",
        "chequeTender",
        "collectionService",
        "coupon",
        "customerLoyalty",
        "decorating",
        "departmentSale",
        "dollarTender",
        "endSession",
        "eTopup",
        "eTopupSwipe",
        "euroDrawTicket",
        "forceChangePassword",
        "foreignCurrencyTender",
        "giftVoucherTender",
        "giftVoucherTenderList",
        "giftVoucherTenderMediaList",
        "goodwill",
        "GV10",
        "GV5",
        "GVByList",
        "help",
        "kioskSale",
        "layawayMenu",
        "lineRefund",
        "logoff",
        "lotteryDrawPrize",
        "lotteryDrawTicket",
        "lotteryInstantPrize",
        "luncheonVouchers",
        "manageFuelSales",
        "manager",
        "mediaExchange",
        "milkTokens",
        "newsCoupon",
        "newSession",
        "noPasswordLogon",
        "noSale",
        "paidInOut",
        "payCardTender",
        "payingAccount",
        "percentDiscount",
        "percentLineDiscount",
        "pettyCashIn",
        "pettyCashOut",
        "pickup",
        "postalOrder",
        "postVoid",
        "preset1",
        "priceEnquire",
        "priceOverride",
        "printLastReceipt",
        "productExchange",
        "productSelection",
        "quantity",
        "reconcile",
        "redeemDeposit",
        "refund",
        "refundDeposit",
        "reinitForecourt",
        "rekey",
        "removeAuthority",
        "removeItemUnknown",
        "repeatSelectedItem",
        "repeatSelectedLine",
        "reprintReceipt",
        "restart",
        "safeBalance",
        "savingStamps",
        "secure",
        "selfScan",
        "sessionSwap",
        "showItemUnknown",
        "splitPack",
        "spotCheck",
        "staffSale",
        "subTotal",
        "supplierCoupon",
        "takeAway",
        "takeDeposit",
        "taxExempt",
        "taxPrint",
        "taxReceipt",
        "tender10",
        "tender20",
        "tender5",
        "tender50",
        "tenderLock",
        "testScales",
        "timber",
        "total",
        "training",
        "trainingMode",
        "transactionRecall",
        "transactionSearch",
        "transactionSuspend",
        "travelChequeTender",
        "trialBalance",
        "unknownItem",
        "valueDiscount",
        "valueLineDiscount",
        "visaVoucher",
        "void",
        "voidNextItem",
        "voidSelectedItem",
        "voidSelectedTender",
        "voidTender",
        "voidTransaction",
        "voucherTender",
        "web",
        "Xread",
        "yenTender",
        "zeroScales",
        "Zread"
    };

    /**
     * Construct a panel button editor for a button using an owner.
     *
     * @param owner  The owner of the button.
     *
     * @param theButton  The button to edit.
     */
    public PanelButtonEditor(final IPanelEditor owner, final JButton theButton) {
        // The base constructor installs the GridBagLayout that addComponent's constraints are
        // built for.
        super();

        // Highlight the edited button.
        markAsBeingEdited(theButton);

        // The label for the button.
        final JTextField labelText = new JTextField(12);
        // Each addComponent call appends one full-width row, so rows appear in call order: Label
        // first, then Action.
        addComponent(labelText, "Label");

        // Initialise the content.
        labelText.setText(theButton.getLabel());
        // The label is editable only while the button has an action; a button whose name equals
        // NONE starts with the field disabled.
        labelText.setEnabled(!IPanelEditor.NONE.equals(theButton.getName()));

        // Add a 'focus lost' listener to the label field.
        labelText.addFocusListener(new FocusAdapter() {
            /** {@inheritDoc} */
            public void focusLost(FocusEvent e) {
                // Reading the text on focus loss keeps edits the user leaves without pressing
                // Enter.
                String s = labelText.getText();
                // The comparison stops a focus change with no edit from marking the owner dirty.
                if (!s.equals(theButton.getLabel())) {
                    theButton.setLabel(s);
                    owner.markDirty();
                }
            }
        });

        // Add an 'accepted' listener to the label field.
        labelText.addActionListener(new ActionListener() {
            // Enter commits at once with the same check, so pressing Enter and then leaving the
            // field sets the label and marks dirty only once, because focusLost then finds the
            // text equal.
            public void actionPerformed(ActionEvent e) {
                String s = labelText.getText();
                if (!s.equals(theButton.getLabel())) {
                    theButton.setLabel(s);
                    owner.markDirty();
                }
            }
        });

        // The combo box for button actions.
        final JComboBox combo = new JComboBox();
        addComponent(combo, "Action");

        // Add the items to select from.
        for (int i = 0; i < appEvents.length; i++) {
            // Items are added in array order, so combo index i holds appEvents[i] and
            // setSelectedIndex can use the loop index.
            combo.addItem(appEvents[i]);
            // If the name matches no entry, the combo keeps the first item added, NONE, selected,
            // because an empty JComboBox model selects its first added element.
            if (appEvents[i].equals(theButton.getName())) {
                // Selection is set before the item listener is attached, so filling the combo
                // never renames the button or marks the owner dirty.
                combo.setSelectedIndex(i);
            }
        }

        // Add a listener to the button combo box.
        combo.addItemListener(new ItemListener() {
            // A change of selection fires a deselect and then a select event; both read the new
            // item, so the first renames the button and the second finds the names equal and does
            // nothing.
            public void itemStateChanged(ItemEvent e) {
                String name = (String) combo.getSelectedItem();
                if (!name.equals(theButton.getName())) {
                    theButton.setName(name);

                    // Switching to NONE empties the label on both the button and the field and
                    // disables the field.
                    if (name.equals(IPanelEditor.NONE)) {
                        theButton.setLabel("");
                        labelText.setText("");
                        labelText.setEnabled(false);
                    }
                    else {
                        // Any other action re-enables the field but keeps its text, which stays
                        // empty after a switch from NONE until the user types a label.
                        labelText.setEnabled(true);
                    }

                    owner.markDirty();
                }
            }
        });
    }
}
