/*
 * Provides the shared screen for talking to a lantern. The lantern state page sits in the fragment
 * frame, and sub-pages are pushed over it on the back stack. The screen records the back-stack
 * level at which the main page was left, so that Up either leaves the task or pops one page. A
 * location client, connected in onStart and disconnected in onStop, supplies the last known device
 * position for the location picker. Menu actions email the state, add a picked contact address to
 * the stored recipients, and show help, about, licence and exit dialogs. disconnect and setNewDate
 * do nothing here and are left for subclasses to override.
 */
package com.calnotro.ui.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.Toast;

import com.avlite.avlitepro.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.microchip.mldpterminal3.ShowAlertDialogs;
import com.calnotro.lantern.data.LanternPeakIntensitiesDatabase;
import com.calnotro.lantern.data.PeakIntensityRating;
import com.calnotro.lantern.data.SolarCalculationOptions;
import com.calnotro.lantern.state.DataField;
import com.calnotro.lantern.state.DataValue;
import com.calnotro.lantern.state.LanternStateImpl;
import com.calnotro.lantern.types.Geolocation;
import com.calnotro.lantern.types.ServiceDate;
import com.calnotro.ui.CalnotroProPrefs;
import com.calnotro.ui.dialogs.ApplicationEulaDialog;
import com.calnotro.ui.fragments.LanternStateFragment;
import com.calnotro.ui.fragments.PickLocationFragment;
import com.calnotro.ui.fragments.SetFlashCodeFragment;
import com.calnotro.ui.fragments.SetIntensityFragment;
import com.calnotro.ui.fragments.SetNameFragment;
import com.calnotro.ui.fragments.SetOpModeFragment;
import com.calnotro.ui.fragments.SetSolarCalcOptionsFragment;
import com.calnotro.ui.fragments.SetSyncOffsetFragment;
import com.calnotro.ui.fragments.ViewSolarChartsFragment;

import java.util.Calendar;
import java.util.Set;

/**
 * Activity for communicating with a lantern. The base class only handles the user-interface components. Derivative classes implement the
 * communication methods.
 */
public abstract class LanternCommsActivity extends Activity
    implements LanternStateFragment.LanternStateFragmentActioner,
    FragmentManager.OnBackStackChangedListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, SetSolarCalcOptionsFragment.SetSolarCalcOptionsInteractionListener
{
  /**
   * Last known device position; it stays null until onConnected receives a location, so
   * getDevicePosition and the location picker may get null.
   */
  private Geolocation devicePosition;

  // Back stack level at which the main page was left
  // -1 is invalid (hence top level)
  // Any other value is a sub level
  private int mainFragmentStackLevel = -1;

  /**
   * Tag used when the state fragment is added, so that a recreated activity can find the existing
   * fragment instead of adding a second one.
   */
  private static final String STATE_FRAGMENT_TAG = "LanternState";
  /**
   * Bundle key for mainFragmentStackLevel, written in onSaveInstanceState and read back in
   * onCreate.
   */
  private static final String MAIN_LEVEL_SAVE = "MainFragmentStackLevel";

  protected ShowAlertDialogs showAlert;

  /** Holds data for a particular lantern state */
  protected LanternStateImpl state;

  /**
   * The main page; switchContentToFragment compares the visible fragment with it to detect the
   * moment the main page is left.
   */
  protected LanternStateFragment stateFragment;

  /**
   * Location client, connected in onStart and disconnected in onStop; onConnected reads the last
   * position from it.
   */
  private GoogleApiClient mGoogleApiClient;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    final FragmentManager fragmentManager = this.getFragmentManager();
    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // Only a first creation adds the state fragment; on recreation the transaction is still
    // committed, but it is empty.
    if(savedInstanceState == null)
    {
      stateFragment = new LanternStateFragment();
      fragmentTransaction.add(R.id.fragment_frame, stateFragment, STATE_FRAGMENT_TAG);
    }
    else
    {
      // A recreated activity gets its pages and back stack back from the fragment manager, and
      // the page level from the saved state.
      stateFragment = (LanternStateFragment)fragmentManager.findFragmentByTag(STATE_FRAGMENT_TAG);
      mainFragmentStackLevel = savedInstanceState.getInt(MAIN_LEVEL_SAVE);
    }
    fragmentTransaction.commit();
    // From here on, every push or pop runs onBackStackChanged, which sets the orientation and
    // tracks the return to the main page.
    fragmentManager.addOnBackStackChangedListener(this);
    // A new state object is made on every creation, including recreation.
    state = new LanternStateImpl(this);

    showAlert = new ShowAlertDialogs(this);
    // Up is enabled on the main page too, where onOptionsItemSelected sends it to the parent
    // activity.
    this.getActionBar().setDisplayHomeAsUpEnabled(true);

    mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(LocationServices.API)
        .build();
    // Portrait is the default; onBackStackChanged switches to landscape only while the solar
    // charts page is showing.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Without this value a recreated activity would fall back to -1, so Up on a sub-page would
    // leave the activity instead of popping the page.
    outState.putInt(MAIN_LEVEL_SAVE, mainFragmentStackLevel);
  }

  public Geolocation getDevicePosition()
  {
    return devicePosition;
  }

  /**
   * Looks up the rating by the state's product type, software version and colour, and opens a new
   * database object on each call.
   */
  protected PeakIntensityRating readLanternPeakIntensityRating()
  {
    LanternPeakIntensitiesDatabase peakIntensitiesDatabase = new LanternPeakIntensitiesDatabase(this);
    String softwareVersion = state.getLanternVersion();
    PeakIntensityRating peakIntensity = peakIntensitiesDatabase.getPeakIntensity(state.getProductType(), softwareVersion,
        state.getColour());
    return peakIntensity;
  }

  @Override
  protected void onStart() {
    // connect does not wait; onConnected is called later, once the client is ready.
    mGoogleApiClient.connect();
    super.onStart();
  }

  @Override
  protected void onStop() {
    mGoogleApiClient.disconnect();

    super.onStop();
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    try
    {
      // getLastLocation can give null when no fix is cached; in that case devicePosition keeps its
      // previous value.
      Location current = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
      if (current != null) {
        devicePosition = new Geolocation(current.getLatitude(), current.getLongitude());
      }
    }
    catch (SecurityException e)
    {
      // Location permission not granted; device position stays unknown
    }
  }

  /**
   * Suspension and connection failure are ignored, and devicePosition keeps whatever it last held.
   */
  @Override
  public void onConnectionSuspended(int cause) {
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
  {
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_lantern_data_activity, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Gets an identifier for the email subject line.
   *
   * Uses the lantern name, or nothing while no name has been read.
   */
  protected String getIdentifierForEmailSubject()
  {
    final DataValue nameValue = state.getValue(DataField.NAME);
    return (nameValue == null) ? "" : nameValue.getValue();
  }

  /**
   * Empty here; the exit menu action calls it just before finish, so that a subclass holding a
   * link can close it.
   */
  protected void disconnect()
  {

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Items handled here return true; any other item goes to the superclass.
    boolean res = true;
    switch(item.getItemId())
    {
      case android.R.id.home :
        // On a sub-page the soft keyboard is hidden first so it does not stay over the page below,
        // and then exactly one back-stack entry is popped.
        if(displayingMainPage())
        {
          NavUtils.navigateUpFromSameTask(this);
        }
        else
        {
          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          View v = getCurrentFocus();
          if (v != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
          // The pop runs onBackStackChanged, which clears mainFragmentStackLevel once the entry
          // count is back to the saved level.
          getFragmentManager().popBackStack();
        }

        break;
      case R.id.menu_send_data :
        sendLanternData();
        break;

      case R.id.menu_set_default_email :
        setDefaultEmailTo();
        break;

      case R.id.menu_help :
        showAlert.showHelpMenuDialog(getApplicationContext());
        break;

      case R.id.menu_about :
        showAlert.showAboutMenuDialog(getApplicationContext());
        break;

      case R.id.menu_show_eula :
        ApplicationEulaDialog.showEulaDialog(this);
        break;

      case R.id.menu_exit :
        showAlert.showExitMenuDialog(new Runnable()
        {
          @Override
          public void run()
          {
            // The link is closed before the activity finishes, from whichever page is showing.
            disconnect();
            finish();
          }
        });
        break;

      default :
        res = super.onOptionsItemSelected(item);
        break;
    }
    return res;
  }

  /**
   * Request code that onActivityResult matches to recognise the contact-pick result.
   */
  protected final static int PICK_CONTACT_REQUEST = 20;

  protected void setDefaultEmailTo()
  {
    // Let the user pick an email address from the contacts
    Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
    // Restricting the type to email rows makes the picker return an email data URI, whose address
    // column onActivityResult reads.
    intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
    startActivityForResult(intent, PICK_CONTACT_REQUEST);
  }

  protected void setFlashcode()
  {
    switchContentToFragment(SetFlashCodeFragment.newInstance(state.getFlashCode()));
  }

  protected void setOpmode()
  {
    switchContentToFragment(SetOpModeFragment.newInstance(state.getOpmode()));
  }

  protected void setIntensity()
  {
    Geolocation geolocationSelection;
    // The lantern's own position is used when the autonomy location type asks for it; otherwise
    // the separately chosen autonomy location is used.
    if(state.getAutonomyCalculationLocationType() == LanternStateImpl.AutonomyCalculationLocationType.USE_LANTERN_LOCATION)
    {
      geolocationSelection = state.getGeolocation();
    }
    else
    {
      geolocationSelection = state.getAutonomyGeolocation();
    }
    switchContentToFragment(SetIntensityFragment.newInstance(state.getIntensity(), state.getFlashCode(),
        state.getOpmode(), state.getProductType(), state.getLanternVersion(),
        geolocationSelection, state.getPeakIntensity(), state.getDaylightHours(), state.getSolarRadiationAtHorizontal(),
        state.getEarthTemperature(), state.getBlackoutDays(), state.getSolarCalculationOptions()));
  }

  protected void setSyncOffset()
  {
    switchContentToFragment(SetSyncOffsetFragment.newInstance(state.getSyncOffset()));
  }

  protected void setName()
  {
    // A name that has not been read yet opens the editor with an empty string.
    final DataValue nameValue = state.getValue(DataField.NAME);
    if(nameValue == null)
    {
      switchContentToFragment(SetNameFragment.newInstance("", DataField.NAME));
    }
    else
    {
      switchContentToFragment(SetNameFragment.newInstance(nameValue.getValue(), DataField.NAME));
    }
  }

  @Override
  public void onBackStackChanged()
  {
    // Handle change in fragment
    Fragment newFragment = getFragmentManager().findFragmentById(R.id.fragment_frame);
    if(newFragment instanceof ViewSolarChartsFragment)
    {
      // Automatically switch to landscape for charts
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    else
    {
      // Otherwise use portrait
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Check whether we are back at the main page
    if(mainFragmentStackLevel != -1)
    {
      // Worked example: the main page is left with 0 entries, so the level is 0. Two sub-pages
      // raise the count to 2. Popping both brings it back to 0, which matches the level, so it
      // resets to -1 and displayingMainPage becomes true again.
      if(getFragmentManager().getBackStackEntryCount() == mainFragmentStackLevel)
      {
        mainFragmentStackLevel = -1;
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
      }
    }
  }

  protected boolean displayingMainPage()
  {
    // -1 means no departure from the main page is recorded, whatever fragment happens to be
    // visible.
    return mainFragmentStackLevel == -1;
  }

  /**
   * Each call adds one back-stack entry. The visible page is hidden rather than removed, so a pop
   * shows it again with its existing view. The second pair of animations plays on pop.
   */
  protected void switchContentToFragment(final Fragment newFragment)
  {
    FragmentManager fragmentManager = this.getFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left,
        R.animator.slide_in_right, R.animator.slide_out_right);

    fragmentTransaction.addToBackStack(null);

    // Doing a hide rather than remove is there may be a use to allow the fragment view to be saved
    final Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_frame);
    fragmentTransaction.hide(currentFragment);
    fragmentTransaction.add(R.id.fragment_frame, newFragment);
    // Only the first departure from the main page is recorded, because deeper pushes find a
    // sub-page visible. The count is read before commit, so it is the count while the main page
    // shows.
    if(currentFragment == stateFragment)
    {
      // Leaving the main page, remember its back stack level
      mainFragmentStackLevel = fragmentManager.getBackStackEntryCount();
    }
    fragmentTransaction.commit();
  }

  public void clearUI()
  {
    state.clear();
  }

  /**
   * When allowUseLantern is false the autonomy location is used even if the location type asks for
   * the lantern's position; the device position passed on may be null.
   */
  public void switchToPickLocationFragment(boolean allowUseLantern)
  {
    Geolocation geolocationSelection;
    if(state.getAutonomyCalculationLocationType() == LanternStateImpl.AutonomyCalculationLocationType.USE_LANTERN_LOCATION && allowUseLantern)
    {
      geolocationSelection = state.getGeolocation();
    }
    else
    {
      geolocationSelection = state.getAutonomyGeolocation();
    }
    final Fragment newFragment = PickLocationFragment.newInstance(state.getAutonomyCalculationLocationType(),
        geolocationSelection, devicePosition, allowUseLantern);
    this.switchContentToFragment(newFragment);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Check which request we're responding to
    if(requestCode == PICK_CONTACT_REQUEST)
    {
      // Make sure the request was successful
      if(resultCode == RESULT_OK)
      {
        // Get the URI that points to the selected contact
        Uri contactUri = data.getData();
        // Create cursor to use to execute query
        String[] projection = { ContactsContract.CommonDataKinds.Email.DATA };
        // Only the email address column is requested, and the address is taken from the first row.
        Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
        // Get first item from results
        cursor.moveToFirst();

        // Retrieve the email from its column
        int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
        String contactEmail = cursor.getString(column);
        cursor.close();

        // Get the default emails in the store
        final Set<String> defaultEmails = CalnotroProPrefs.getEmailAddresses(this);
        // Check if the one selected is already in the store
        if(!defaultEmails.contains(contactEmail))
        {
          CalnotroProPrefs.setEmailAddresses(this, contactEmail);
        }
      }
    }
    // The superclass is called for every request code, including the one handled above.
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Sends an email to the designated recipient,
   */
  protected void sendLanternData()
  {
    // The first address in the set's iteration order becomes the mailto recipient, and the whole
    // set goes into EXTRA_EMAIL. With no stored addresses the mailto part is empty.
    final Set<String> defaultEmails = CalnotroProPrefs.getEmailAddresses(this);
    String default_send_email_to = "";
    if(defaultEmails.size() > 0)
    {
      default_send_email_to = defaultEmails.toArray(new String[0])[0];
    }

    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
        "mailto", default_send_email_to, null));

    // Although the variable is named emailBody, this first value is the subject: the company name,
    // " Lantern ", then the lantern name. Before a name has been read, the subject ends with the
    // trailing space.
    String emailBody =
        getString(R.string.company_name) + " Lantern " + getIdentifierForEmailSubject();
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailBody);

    // The body is the state's email text, then two newlines, then the disclaimer.
    emailBody = state.createEmail(getBaseContext());
    emailBody += "\n\n" + getString(R.string.solar_calculator_disclaimer);

    emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
        defaultEmails.toArray(new String[0]));

    // If emailing the solar charts add them
    Fragment currentFragment = getFragmentManager().findFragmentById(R.id.fragment_frame);
    // Charts are attached only when the charts page is the visible fragment at the moment of
    // sending.
    if(currentFragment instanceof ViewSolarChartsFragment)
    {
      ((ViewSolarChartsFragment)currentFragment).addChartsToIntent(emailIntent);
    }

    // The chooser lets the user pick an email client, even when one is already set as the default.
    startActivity(Intent.createChooser(emailIntent, getString(R.string.email_select_client)));
  }

  @Override
  public void onSetSolarCalcOptions(final SolarCalculationOptions options)
  {
    // The options are written to preferences and to the live state before the options page is
    // popped; the pop then runs onBackStackChanged.
    CalnotroProPrefs.setSolarCalculationOptions(this, options);
    state.setSolarCalculationOptions(options);
    this.getFragmentManager().popBackStack();
    Toast.makeText(this, R.string.set_solar_calc_options_requested, Toast.LENGTH_LONG).show();
  }

  /**
   * Empty here; this is where a subclass receives the date picked in SetDateDialogFragment.
   */
  public void setNewDate(SetDateDialogFragment.DateType dateType, ServiceDate validDate)
  {
  }

  protected void showSetDateDialog(SetDateDialogFragment.DateType dateType, ServiceDate currentDate)
  {
    final SetDateDialogFragment newFragment = new SetDateDialogFragment();
    newFragment.setArguments(dateType, currentDate);
    // The dialog fragment manager owns the dialog from here on, and onDateSet reports back through
    // setNewDate.
    newFragment.show(getFragmentManager(), "datePicker");
  }

  /**
   * Date picker for the battery change date or the last service date. It reads its type and
   * starting date from its arguments, limits the selectable range, and sends the result to the
   * host's setNewDate.
   */
  public static class SetDateDialogFragment extends DialogFragment
      implements DatePickerDialog.OnDateSetListener
  {
    private static final String argDateType = "argDateType";
    private static final String argDate = "argDate";
    /**
     * Used when the fragment has no arguments.
     */
    private DateType dateType = DateType.BatteryChangeDate;

    public enum DateType
    {
      BatteryChangeDate,
      LastServiceDate
    }

    /**
     * The values are stored in the arguments bundle, as the enum name and a parcelable, so they
     * survive re-creation of the fragment and are read back in onCreateDialog.
     */
    public void setArguments(DateType dateType, ServiceDate currentDate)
    {
      Bundle args = new Bundle();
      args.putString(argDateType, dateType.name());
      args.putParcelable(argDate, currentDate);
      this.setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
      // Use the current date as the default date in the picker
      final Calendar c = Calendar.getInstance();
      int year = c.get(Calendar.YEAR);
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);

      // Today's date is the default. A valid ServiceDate from the arguments replaces it, after its
      // 1-based month is shifted to Calendar's 0-based month: a stored 3 becomes 2.
      final Bundle arguments = this.getArguments();
      if(arguments != null)
      {
        final String dateTypeString = arguments.getString(argDateType);
        dateType = DateType.valueOf(dateTypeString);

        final ServiceDate currentDate = arguments.getParcelable(argDate);
        if(currentDate.isValid())
        {
          year = currentDate.getYear();
          month = (currentDate.getMonth() - 1);
          day = currentDate.getDay();
        }
      }

      // Create a new instance of DatePickerDialog and return it
      final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);

      final DatePicker picker = dialog.getDatePicker();
      // The upper limit is tomorrow at the current time of day, taken from c.
      final Calendar maxDate = (Calendar)c.clone();
      maxDate.add(Calendar.DATE, 1); // Latest selectable date is tomorrow
      picker.setMaxDate(maxDate.getTimeInMillis());

      // The lower limit is cloned from maxDate and keeps its time of day; only the year, month and
      // day are set to 1 January 2010.
      final Calendar minDate = (Calendar)maxDate.clone();
      minDate.set(Calendar.YEAR, 2010);
      minDate.set(Calendar.MONTH, 0);
      minDate.set(Calendar.DAY_OF_MONTH, 1); // Earliest selectable date is 1 Jan 2010
      picker.setMinDate(minDate.getTimeInMillis());

      return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
      // The host activity is cast to LanternCommsActivity to deliver the date.
      LanternCommsActivity activity = (LanternCommsActivity)this.getActivity();

      // Note month is 0 indexed, ours isn't
      ServiceDate newDate = new ServiceDate(year, (byte)(month + 1), (byte)day);
      activity.setNewDate(dateType, newDate);
    }
  }

}
