/*
 * Turns key presses into keylock positions for a JavaPOS keylock service. open registers the
 * service with KeyboardHook so that keyPressed sees each key event, and close removes it again.
 * keyPressed looks the key up in the rows from keyData and calls setKeyPosition. That stores the
 * position, wakes threads in waitForKeylockChange, and either feeds an open health dialog or
 * queues a StatusUpdateEvent. An interactive checkHealth shows a modal dialog that enables OK once
 * every position has been seen.
 */
package uk.co.calvanex.system.jpos;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import jpos.JposException;
import jpos.KeylockConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.KeylockService14;

public abstract class Keylock extends BasicService implements KeylockService14, KeylockConst, KeyListener
{
		/**
		 * Each row is one position, in order from position 1: element 0 is the key code and
		 * element 1 the modifier mask that keyPressed compares against.
		 */
		protected abstract int[][] keyData();

		public class HealthDialog extends Dialog implements ActionListener
		{
				private Button okButton=new Button(translate("Button.OK"));
				private Button cancelButton=new Button(translate("Button.Cancel"));
				
				private TextField[] positionText;
				private boolean[] positionsSeen;

				private int positionsWanted;

				public HealthDialog()
				{
						super(new Frame(),translate("Health.Title"),true);

						positionsWanted=getPositionCount();
						positionsSeen=new boolean[positionsWanted];

						positionText=new TextField[positionsWanted];

						setLayout(new GridLayout(0,1));

						Panel p=new Panel();
						p.add(new Label(translate("Keylock.Turn")));
						add(p);
						p=new Panel();
						for (int i=0; i<positionsWanted; i++)
						{
								positionText[i]=new TextField("X");
								positionText[i].setEditable(false);
								p.add(positionText[i]);
								add(p);
						}

						p=new Panel();
						p.add(okButton);
						p.add(cancelButton);
						add(p);
						pack();
						okButton.setEnabled(false);
		 				okButton.addActionListener(this);
						cancelButton.addActionListener(this);
				}
		
				/**
				 * Both buttons close the dialog and the Frame created as its owner; only Cancel
				 * overwrites the health text.
				 */
				public void actionPerformed(ActionEvent e)
				{
						if (e.getSource()==cancelButton)
						{
								setCheckHealthText(translate("Health.Interactive.Cancelled"));
						}
						dispose();
						getOwner().dispose();
				}

				/**
				 * Positions are numbered from 1, so status 1 maps to index 0. Each position counts
				 * once: with 3 positions, turning to 1, 1, 2, 3 counts down 2, 2, 1, 0, and OK is
				 * enabled at 0.
				 */
				public void statusUpdateOccurred(StatusUpdateEvent e)
				{
		 				int position=e.getStatus()-1;
						if (!positionsSeen[position])
						{
		 						positionText[position].setText("O");
								positionsSeen[position]=true;
								positionsWanted--;
						}
						if (positionsWanted==0)
						{
		 						okButton.setEnabled(true);
								setCheckHealthText(translate("Health.Interactive.OK"));
						}
				}
		}
		
		private int position=LOCK_KP_LOCK;

		/**
		 * Non-null only while checkHealth shows the modal dialog, which blocks in show until a
		 * button disposes it; key turns then go to the dialog instead of the event queue.
		 */
		HealthDialog healthDialog=null;

		public void checkHealth(int level) throws JposException
		{
				if (level!=JPOS_CH_INTERACTIVE)
				{
						super.checkHealth(level);
						return;
				}
				checkAccess();

				healthDialog=new HealthDialog();
				healthDialog.show();
				healthDialog=null;
		}

		public void claim(int timeout) throws JposException
		{
				throw new JposException(JPOS_E_ILLEGAL);
		}

		public void close() throws JposException
		{
				KeyboardHook.removeKeyListener(this);
				super.close();
		}

		public void open(String logicalName,EventCallbacks cb) throws JposException
		{
				super.open(logicalName,cb);
				KeyboardHook.addKeyListener(this);
		}
		
		public int getPositionCount()
		{
				return keyData().length;
		}

		public int getKeyPosition()
		{
				return position;
		}

		/**
		 * The lock is held only to update and notify, so a thread in waitForKeylockChange sees the
		 * new value.
		 */
		public void setKeyPosition(int value)
		{
				synchronized (this)
				{
						position=value;
						notify();
				}
				StatusUpdateEvent e=new StatusUpdateEvent(getEventSource(),position);
				if (healthDialog!=null)
				{
						healthDialog.statusUpdateOccurred(e);
				}
				else
						queueStatusUpdateEvent(e);
		}

		public synchronized void waitForKeylockChange(int keyPosition,int timeout) throws JposException
		{
				if (keyPosition<0 || keyPosition>getPositionCount())
				{
						throw new JposException(JPOS_E_ILLEGAL);
				}

				int initialPosition=position;
				boolean loop=timeout==JPOS_FOREVER;

				// For LOCK_KP_ANY this waits for any change from the starting position; otherwise
				// it waits for the requested position, and returns at once if that is already
				// held.
				while ((keyPosition==LOCK_KP_ANY && position==initialPosition) || (keyPosition!=LOCK_KP_ANY && position!=keyPosition))
				{
						long start=System.currentTimeMillis();
						try
						{
								// JPOS_FOREVER waits without limit, and a remaining timeout of 0
								// or less throws JPOS_E_TIMEOUT. Interrupts are ignored and the
								// condition is tested again.
								if (loop)
										wait();
								else if (timeout>0)
										wait(timeout);
								else
										throw new JposException(JPOS_E_TIMEOUT);
						}
						catch (InterruptedException ex)
						{
						}
						// The wait time is reduced by the time already spent. A timeout of 1000
						// woken after 300 ms leaves 700, and at 0 or below the method throws
						// JPOS_E_TIMEOUT.
						timeout-=(System.currentTimeMillis()-start);
				}
		}
		
		public void keyPressed(KeyEvent e)
		{
				int keyCode=e.getKeyCode();
				// Only Shift, Ctrl, Meta and Alt are kept, so other bits cannot stop a match. The
				// first matching row wins and sets position i+1, so a match on row index 1 selects
				// position 2.
				int modifiers=e.getModifiers()&(InputEvent.SHIFT_MASK|InputEvent.CTRL_MASK|InputEvent.META_MASK|InputEvent.ALT_MASK);

				int[][] keyData=keyData();

				for (int i=0; i<keyData.length; i++)
						if (keyCode==keyData[i][0] && modifiers==keyData[i][1])
				{
						setKeyPosition(i+1);;
						break;
				}
		}
		
		public void keyTyped(KeyEvent e)
		{
		}

		public void keyReleased(KeyEvent e)
		{
		}

		protected boolean isExclusive()
		{
				return false;
		}
}
