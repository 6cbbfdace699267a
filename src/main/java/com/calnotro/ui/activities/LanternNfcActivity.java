/*
 * Reads a lantern's identity from its NFC tag and shows it on the shared state page. Tags arrive
 * through reader mode on KitKat and later, or otherwise through foreground dispatch and
 * onNewIntent. Both paths reach startDemo, which opens the tag and reads its content on a
 * background task while a progress dialog shows. onReadTagEeprom then decodes fixed offsets into
 * state fields. The newIntent flag stops onPause from disabling reader mode, and stops onResume
 * from replaying the launch intent, while a new intent is being handled.
 */
package com.calnotro.ui.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.avlite.avlitepro.R;
import com.nxp.nfc_demo.reader.Ntag_I2C_Demo;
import com.calnotro.lantern.state.DataField;
import com.calnotro.lantern.state.LanternDataDisplay;
import com.calnotro.lantern.types.BoardSerialNumber;
import com.calnotro.lantern.types.LanternManufactureDate;

import java.nio.charset.Charset;
import java.util.Arrays;

public class LanternNfcActivity extends LanternCommsActivity
{

  /**
   * User data starts 16 bytes into the read content, and every field offset in onReadTagEeprom is
   * relative to that point.
   */
  private static final int userMemoryOffset = 16;
  /**
   * Holds the "touch NFC" prompt first, then the progress dialog during a read; onPostExecute
   * dismisses it.
   */
  AlertDialog dialog;
  public Ntag_I2C_Demo demo;
  private NfcAdapter mAdapter;
  private PendingIntent pendingIntent;
  private String[][] mTechLists;
  private IntentFilter[] mFilters;
  private PendingIntent mPendingIntent;
  /**
   * Set in onNewIntent and cleared at the end of onResume.
   */
  private Boolean newIntent = false;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lantern_comms);

    mAdapter = NfcAdapter.getDefaultAdapter(this);

    pendingIntent = PendingIntent.getActivity(
        this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

    dialog = new AlertDialog.Builder(this)
        .setMessage(R.string.touch_nfc_text).setTitle("NFC").create();
    dialog.show();

    // Runs before the first onResume, so that on older versions foreground dispatch has its
    // intent, filters and tech list ready.
    setNfcForeground();

    checkNFC();

  }

  @SuppressLint("NewApi")
  @Override
  public void onPause()
  {
    super.onPause();
    // Nothing is disabled when the pause comes from a new NFC intent. The else belongs to the
    // version check, so older versions disable foreground dispatch instead.
    if(mAdapter != null && !newIntent) if(Build.VERSION.SDK_INT
        >= Build.VERSION_CODES.KITKAT) mAdapter.disableReaderMode(this);
    else
      mAdapter.disableForegroundDispatch(this);
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  @Override
  public void onResume()
  {
    super.onResume();
    if(mAdapter != null)
    {
      Bundle options = new Bundle();
      // Reader mode checks tag presence every 20 ms and listens only for NFC-A tags.
      options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 20);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
      {
        mAdapter.enableReaderMode(this, createReaderCallback(this),
            NfcAdapter.FLAG_READER_NFC_A, options);
      }
      else
      {
        mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
      }
    }
    // An activity launched by an NDEF tag replays its launch intent through onNewIntent after 100
    // ms, unless a new intent has already been handled.
    if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(this.getIntent().getAction()) && !newIntent)
    {
      // Handle the tag that started the activity after a short delay
      Handler handler = new Handler();
      handler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          onNewIntent(LanternNfcActivity.this.getIntent());
        }
      }, 100);
    }
    newIntent = false;

  }

  private void checkNFC()
  {
    if(mAdapter != null)
    {
      // Devices without an adapter skip the check. When NFC is off, Yes opens the wireless
      // settings and No ends the whole process with System.exit.
      if(!mAdapter.isEnabled())
      {
        new AlertDialog.Builder(this).setTitle(R.string.nfc_not_enabled_title)
            .setMessage(R.string.nfc_not_enabled_msg)
            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                Intent wirelessSettingsIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(wirelessSettingsIntent);
              }
            }).setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            System.exit(0);
          }
        }).show();
      }
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_lantern_nfc_activity, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onNewIntent(Intent nfc_intent)
  {
    newIntent = true;
    super.onNewIntent(nfc_intent);
    // The tag comes from the intent extra and goes to the same path that reader mode uses.
    final Tag tag = nfc_intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    startDemo(tag);
  }

  private void startDemo(Tag tag)
  {
    demo = new Ntag_I2C_Demo(tag, this);
    // When the tag is not ready, nothing is read and the prompt dialog stays open.
    if(demo.isReady())
    {
      final readTask task = new readTask();
      task.execute();
    }

  }

  private class readTask extends AsyncTask<Intent, Integer, byte[]>
  {

    @Override
    protected void onPostExecute(byte[] bytes)
    {
      dialog.dismiss();
      onReadTagEeprom(bytes);
    }

    @Override
    protected byte[] doInBackground(Intent... nfc_intent)
    {
      // Runs off the UI thread; whatever it returns, possibly null, goes to onPostExecute and then
      // onReadTagEeprom.
      return demo.readTagContent();
    }

    @Override
    protected void onPreExecute()
    {
      if(dialog != null)
      {
        dialog.dismiss();
      }
      // Replaces the prompt with an indeterminate progress dialog that the user can cancel.
      dialog = ProgressDialog.show(LanternNfcActivity.this,
          getString(R.string.nfc_progress_title), getString(R.string.nfc_progress_msg), true, true);
    }

  }

  private byte readUserByte(byte response[], int byteNumberToRead)
  {
    // Maps a user-memory position to an index in the response: user byte 0 is response[16].
    return response[byteNumberToRead + userMemoryOffset];
  }

  private void onReadTagEeprom(byte[] response)
  {
    // Old values are cleared first, so a failed read shows no stale data.
    state.clear();
    // At least 200 bytes are needed because the last field, the radio id, ends at 16 + 176 + 8 =
    // 200.
    if(response != null && response.length >= 200)
    {
      // The first seven bytes become colon-separated lowercase hex, so bytes 0x04 and 0xA1 give
      // "04:a1".
      String nfcSerialString = String.format("%02x", response[0]);
      for(int i = 1; i < 7; i++)
      {
        nfcSerialString += ":" + String.format("%02x", response[i]);
      }
      state.setValue(DataField.NFC_SERIAL, nfcSerialString);

      // User bytes 0–7 hold the board serial and bytes 8–11 the manufacture date; a value that
      // fails to decode is stored as an empty string.
      byte[] serialNumberRaw = Arrays.copyOfRange(response, userMemoryOffset, userMemoryOffset + 8);
      BoardSerialNumber boardSerial = BoardSerialNumber.fromBytes(serialNumberRaw);
      if(boardSerial != null)
      {
        state.setValue(DataField.BOARD_SERIAL, boardSerial.toString());
      }
      else
      {
        state.setValue(DataField.BOARD_SERIAL, "");
      }
      byte[] manufactureDateRaw = Arrays
          .copyOfRange(response, userMemoryOffset + 8, userMemoryOffset + 8 + 4);
      LanternManufactureDate manufactureDate = LanternManufactureDate.fromBytes(manufactureDateRaw);
      if(manufactureDate != null)
      {
        state.setValue(DataField.MANUFACTURE_DATE, manufactureDate.toString());
      }
      else
      {
        state.setValue(DataField.MANUFACTURE_DATE, "");
      }
      // Each text field is 32 bytes of ISO-8859-1, except the 8-byte radio id. trim removes
      // padding, including NUL bytes. Hardware sits at user offset 16, software at 48, name at 80,
      // type at 112, serial at 144 and radio id at 176.
      final Charset charSet = Charset.forName("ISO-8859-1");
      String hardware = new String(response, userMemoryOffset + 16, 32, charSet);
      hardware = hardware.trim();
      state.setValue(DataField.HARDWARE, hardware);
      String software = new String(response, userMemoryOffset + 48, 32, charSet);
      software = software.trim();
      state.setValue(DataField.VERSION, software);
      String name = new String(response, userMemoryOffset + 80, 32, charSet);
      name = name.trim();
      state.setValue(DataField.NAME, name);
      String type = new String(response, userMemoryOffset + 112, 32, charSet);
      type = type.trim();
      state.setValue(DataField.TYPE, type);
      String lanternSerial = new String(response, userMemoryOffset + 144, 32, charSet);
      lanternSerial = lanternSerial.trim();
      state.setValue(DataField.LANTERN_SERIAL, lanternSerial);
      // Put the radio id in
      String radioId = new String(response, userMemoryOffset + 176, 8, charSet);
      radioId = radioId.trim();
      state.setValue(DataField.RADIO_ID, radioId);
    }
    else
    {
      Toast.makeText(this, R.string.nfc_read_error_msg, Toast.LENGTH_LONG).show();
    }

  }

  @Override
  public void onStateFragmentCreated()
  {
    // Link the state fragment to the active state
    state.setStateDisplay(stateFragment.getStateDisplay());
  }

  @Override
  public void onFieldActionRequested(DataField field)
  {

  }

  @Override
  public LanternDataDisplay.LanternDataActionMap getActionMap()
  {
    // No action map is supplied, and field action and refresh requests are ignored here.
    return null;
  }

  @Override
  public void onRefreshRequested()
  {

  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private NfcAdapter.ReaderCallback createReaderCallback(Activity main)
  {
    return new NfcAdapter.ReaderCallback()
    {

      @Override
      public void onTagDiscovered(final Tag tag)
      {
        // Reader callbacks arrive off the UI thread, so startDemo is moved to the UI thread, where
        // the AsyncTask must be started and the dialogs are changed.
        runOnUiThread(new Runnable()
        {

          @Override
          public void run()
          {
            startDemo(tag);

          }
        });

      }
    };

  }

  public void setNfcForeground()
  {
    // SINGLE_TOP delivers tags to this instance through onNewIntent. The filter and tech list
    // limit dispatch to tech-discovered events from NFC-A tags.
    mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(),
        getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

    mFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),};
    mTechLists = new String[][]{new String[]{NfcA.class.getName()}};

  }

}
