/*
 * Supplies the click and touch listeners for the main activity's controls. Each listener reads or
 * sets state on the activity, builds a text command for the pump and sends it, either through
 * clickSendCmd (vibrate, then send) or straight through sendCmd. The Select listeners store the
 * chosen channel in activity.selectChannelNow, and command listeners read it through getChannel or
 * map it to controller 0 or 1 through getControler. Other listeners switch the page shown by
 * activity.mFlipper or open a web page. MemoryLongPress and Memory share memory_button_long, so a
 * press held long enough runs longPressTreat and the click that ends it sends nothing.
 */
package my.brinenix;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

public class ListenerCollection {
	/**
	 * The listeners below are created in field initializers before the constructor assigns this,
	 * but they read it only when an event arrives.
	 */
	MainActivity activity = null;

	ListenerCollection(MainActivity mainActivity) {
		activity = mainActivity;
	}
	OpenMenu openMenu = new OpenMenu();
	Fill fill = new Fill();
	Excape excape = new Excape();
	Memory memory = new Memory();
	MemoryLongPress memoryLongClick = new MemoryLongPress();
	Refill refill = new Refill();
	LrChange lrChange = new LrChange();
	Select0 selectHF = new Select0();
	Select1 selectLU = new Select1();
	Select2 selectHFR = new Select2();
	Select3 selectLUR = new Select3();
	Info info = new Info();
	MemorySave memorySave = new MemorySave();
	AutoAdj autoAdj = new AutoAdj();
	SetApMode setApMode = new SetApMode();
	SetDeMode setDeMode = new SetDeMode();
	AboutUs aboutUs = new AboutUs();
	LogoClick logoClick = new LogoClick();
	Updata updata = new Updata();
	PInfo pInfo = new PInfo();
	Zuruck zuruck = new Zuruck();
	/**
	 * Written by MemoryLongPress and read by Memory.onClick; true means the current press already
	 * ran longPressTreat.
	 */
	boolean memory_button_long = false;

	public int getChannel() {
		return activity.selectChannelNow;
	}

	/**
	 * e.g. selected channel 3 is not below 2, so this returns 1 and Memory, Refill and save
	 * commands carry C1.
	 */
	public int getControler() {
		return activity.selectChannelNow < 2 ? 0 : 1;
	}

	/**
	 * Pattern {0, 200} starts at once and vibrates for 200 ms, and repeat index -1 plays it a
	 * single time.
	 */
	private void clickSendCmd(String cmd) {
		activity.vibrator.vibrate(new long[] { 0, 200 }, -1);
		activity.sendCmd(cmd);
	}

	class OpenMenu implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			activity.mFlipper.setDisplayedChild(3);
		}

	}
	class Fill implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Appends the selected channel to the fill prefix, e.g. channel 2 yields C>FILL>2 plus
			// a newline with the PV20 table.
			clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_FILL_CH]
					+ getChannel() + "\n");
		}

	}
	class Excape implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_EXCAPE_CH]
					+ getChannel() + "\n");
		}

	}
	class Memory implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// A press that already ran longPressTreat still ends in a click; skipping it here
			// keeps one press from sending two commands.
			if (memory_button_long == false) {
				if (getControler() == 0) {

					clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_MEMORY_CH]
							+ "C0\n");
				} else {
					clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_MEMORY_CH]
							+ "C1\n");
				}
			}

		}

	}
	/**
	 * Called from MemoryLongPress about three seconds after the finger goes down. On the save path
	 * it shows a reminder toast and sends the memory-save prefix with C0 or C1 from getControler.
	 */
	void longPressTreat() {
		// If the low four bits of masterFlag1 are nonzero, the stop command (all channels) is sent
		// instead of a save.
		if ((activity.pumbDataPV20.masterFlag1 & 0x0f) != 0) {
			// ID_CMD_STOP_L is 8, the C>STOPN entry of the PV20 table, which carries no side
			// suffix.
			clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_STOP_L]);

		} else {
			ToastUtils.show(activity,
					"Save Memory press L and press R.(but not save when press=0)!");
			if (getControler() == 0)
				clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_MEMORY_SAVE_CH]
						+ "C0" + "\n");
			else
				clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_MEMORY_SAVE_CH]
						+ "C1" + "\n");

		}
	}

	class SetApMode implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Fills the SSID spinner from the Wi-Fi list and preselects the stored access-point
			// SSID. A null list leaves the spinner as it was, but the buttons, the read and the
			// page switch below still run.
			activity.ssidList = activity.wifiAdmin.getWifiList();
			if (activity.ssidList == null){
				
			}else{
				int m =-1,i ;
				i = activity.ssidList.size();
				String[] ssids = new String[i];
				for (int j= 0; j<i ; j++)
					{
					ssids[j] = activity.ssidList.get(j).SSID;
					System.out.println(ssids[j]);
					// If the stored SSID appears more than once, the last match wins because m is
					// overwritten.
					if(ssids[j].equals(activity.mSsidApMode))
						{
						   m = j;
						}
					}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
						android.R.layout.simple_spinner_dropdown_item,ssids);
				activity.spSsidApMode.setAdapter(adapter);
				
				// m stays -1 when nothing matches, leaving the adapter's first position shown.
				if(m>=0)
					{
					activity.spSsidApMode.setSelection(m);
					System.out.println("found:"+m);
					}
			}
			activity.btnEnterApMode.setClickable(true);
			activity.btnGetIpApMode.setClickable(true);
			activity.btnSaveApData.setClickable(true);
			// Uses ID 24, the same read that SetDeMode sends.
			activity.sendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_READ_WIFI_SSID]);
			activity.mFlipper.setDisplayedChild(1);
		}

	}

	class SetDeMode implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			activity.btnEnterDirectMode.setClickable(true);
			activity.mFlipper.setDisplayedChild(2);
			activity.sendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_READ_WIFI_SSID]);
		}

	}
	class AutoAdj implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
		}

	}

	class AboutUs implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			activity.mFlipper.setDisplayedChild(4);
		}

	}

	class MemoryLongPress implements View.OnTouchListener {
		/**
		 * Counts runnable executions since the last DOWN; DOWN, UP and CANCEL all reset it.
		 */
		int count = 0;
		Handler handler = new Handler();

		/**
		 * Runs at once on DOWN and then every 1000 ms. Counts 0, 1 and 2 each reschedule, and the
		 * fourth run, about 3 s after DOWN, sees count 3, sets the flag and calls longPressTreat
		 * without rescheduling.
		 */
		Runnable runnable = new Runnable() {
			public void run() {
				if (count < 3) {
					handler.postDelayed(this, 1000);

				} else {

					memory_button_long = true;
					longPressTreat();
				}
				count++;
				System.out.println("co");
			}
		};

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			// A count of at least 3 means the long press has already fired, so the flag stays true
			// for the click that follows.
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				// finger up, or the gesture taken away (by a parent or a new window)
				if (count < 3) {
					memory_button_long = false;
				} else {
					memory_button_long = true;
				}
				System.out.println("UP");
				// Dropping the pending run means a released or cancelled press never triggers the
				// long press later.
				handler.removeCallbacks(runnable);
				count = 0;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// finger down
				memory_button_long = false;
				System.out.println("DOWN");
				handler.post(runnable); // 开始Runnable

				// Resetting after post still happens before the first run, since post only queues
				// the runnable for a later pass of the thread's message loop.
				count = 0;

			}
			// Returning false lets the view carry on with its own handling, including any click
			// listener it has.
			return false;
		}
	}

	class Updata implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Uri uri = Uri.parse("http://pump-maker.example/app");
			
			// ACTION_VIEW with a web URI opens the page in an app that handles it; startActivity
			// throws ActivityNotFoundException if none does.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);

			activity.startActivity(it);
		}
	}

	class Zuruck implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			activity.mFlipper.setDisplayedChild(0);
		}
	}

	class RestApp implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}
	class Info implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			activity.mFlipper.setDisplayedChild(4);
		}
	}
	class PInfo implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Uri uri = Uri.parse("http://pump-maker.example/proa2_2.htm");
			
			Intent it = new Intent(Intent.ACTION_VIEW, uri);

			activity.startActivity(it);
		}
	}
	class Refill implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (getControler() == 0)
				clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_REFILL_CH]
						+ "C0" + "\n");
			else
				clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_REFILL_CH]
						+ "C1" + "\n");
		}

	}
	class MemorySave implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			if (getControler() == 0)
				clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_MEMORY_SAVE_CH]
						+ "C0" + "\n");
			else
				clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_MEMORY_SAVE_CH]
						+ "C1" + "\n");
			activity.mFlipper.setDisplayedChild(ConstData.PAGE_CONTROL_L);
		}

	}
	class LrChange implements View.OnClickListener {
		@Override
		public void onClick(View v) {

		}
	}
	class LogoClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			Uri uri = Uri.parse("http://pump-maker.example/app");
			
			Intent it = new Intent(Intent.ACTION_VIEW, uri);

			activity.startActivity(it);

		}
	}

	class Select0 implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Only the down event reaches this: the data area is not clickable and false is
			// returned, so the rest of the gesture goes to its parent. One tap sends one command.
			activity.selectChannelNow = ConstData.CHANNAL0;
			activity.displaySelectChannel();
			clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_CHECK_PRESS_CH]
					+ "0" + "\n");
			return false;
		}
	}
	class Select1 implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			activity.selectChannelNow = ConstData.CHANNAL1;
			activity.displaySelectChannel();
			clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_CHECK_PRESS_CH]
					+ "1" + "\n");
			return false;
		}
	}
	class Select2 implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			activity.selectChannelNow = ConstData.CHANNAL2;
			activity.displaySelectChannel();
			clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_CHECK_PRESS_CH]
					+ "2" + "\n");
			return false;
		}
	}
	class Select3 implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			activity.selectChannelNow = ConstData.CHANNAL3;
			activity.displaySelectChannel();
			clickSendCmd(activity.pumpCommCmdString[ConstData.ID_CMD_CHECK_PRESS_CH]
					+ "3" + "\n");
			return false;
		}
	}

}
