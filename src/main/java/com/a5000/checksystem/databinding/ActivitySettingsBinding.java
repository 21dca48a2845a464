/*
 * Wraps the activity_settings layout, whose root is a ScrollView, and gives non-null typed
 * references to thirty-seven views beneath it: radio groups and buttons, text inputs and their
 * layouts, switches, cards and action buttons. Both inflate overloads inflate the layout without
 * attaching it, add it to the parent only when asked, and pass the root to bind. bind looks the
 * views up one by one in alphabetical field order. The first id that finds nothing ends the search
 * with a NullPointerException naming that id, and only a complete set reaches the private
 * constructor.
 */
package com.a5000.checksystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.a5000.checksystem.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Each instance is built once by bind and never changed; the root and all thirty-seven public view
 * fields are final.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the layout root to that class; getRoot returns it under
   * the same type, narrowing the View that ViewBinding declares.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RadioButton accessControlMode;

  /**
   * cameraReturnDelayLayout has its own id and its own lookup in bind, so a layout that has one of
   * the pair but not the other fails to bind.
   */
  @NonNull
  public final TextInputEditText cameraReturnDelayInput;

  @NonNull
  public final TextInputLayout cameraReturnDelayLayout;

  /**
   * MaterialButton here while clearScannedData is a plain Button; the view inflated under each id
   * must be the declared class or a subclass of it, or the typed assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final MaterialButton clearFailedScans;

  @NonNull
  public final Button clearScannedData;

  @NonNull
  public final TextInputEditText codeFeedbackDurationInput;

  @NonNull
  public final MaterialCardView connectionSettingsCard;

  @NonNull
  public final RadioGroup connectionTypeGroup;

  @NonNull
  public final RadioButton dataCollectionMode;

  @NonNull
  public final RadioButton domainConnection;

  @NonNull
  public final Button exportSettings;

  @NonNull
  public final Button importSettings;

  @NonNull
  public final RadioButton ipConnection;

  @NonNull
  public final TextInputEditText loginInput;

  /**
   * monitor1 to monitor5 are five separate ids, each with its own lookup in bind; a layout missing
   * any one of them fails to bind even if monitorGroup is present.
   */
  @NonNull
  public final RadioButton monitor1;

  @NonNull
  public final RadioButton monitor2;

  @NonNull
  public final RadioButton monitor3;

  @NonNull
  public final RadioButton monitor4;

  @NonNull
  public final RadioButton monitor5;

  /**
   * Looked up on its own id; bind does not check that the monitor buttons sit inside this group.
   */
  @NonNull
  public final RadioGroup monitorGroup;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final SwitchMaterial regexEnabledSwitch;

  @NonNull
  public final TextInputEditText regexPatternInput;

  @NonNull
  public final TextInputLayout regexPatternLayout;

  /**
   * retryFailedScans and retryFailedScansSwitch are distinct ids of different classes, a
   * MaterialButton and a SwitchMaterial; if the layout put the wrong class under either id, bind
   * would throw ClassCastException.
   */
  @NonNull
  public final MaterialButton retryFailedScans;

  @NonNull
  public final SwitchMaterial retryFailedScansSwitch;

  @NonNull
  public final RadioButton scannerMode;

  @NonNull
  public final RadioGroup scanningModeGroup;

  @NonNull
  public final MaterialCardView scanningSettingsCard;

  @NonNull
  public final TextInputEditText serverAddressInput;

  @NonNull
  public final TextInputEditText terminalInput;

  @NonNull
  public final MaterialButton testConnectionButton;

  @NonNull
  public final TextInputEditText testValueInput;

  @NonNull
  public final MaterialButton viewFailedScans;

  @NonNull
  public final Button viewLogPathButton;

  @NonNull
  public final Button viewScannedData;

  @NonNull
  public final RadioGroup workModeGroup;

  /**
   * Takes the root plus thirty-seven views in the same alphabetical order that bind passes them.
   * Parameters of the same type, such as the five monitor buttons or the text inputs, can be
   * swapped without a compile error, so the argument list in bind must stay aligned with this one.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView,
      @NonNull RadioButton accessControlMode,
      @NonNull TextInputEditText cameraReturnDelayInput,
      @NonNull TextInputLayout cameraReturnDelayLayout,
      @NonNull MaterialButton clearFailedScans, @NonNull Button clearScannedData,
      @NonNull TextInputEditText codeFeedbackDurationInput,
      @NonNull MaterialCardView connectionSettingsCard, @NonNull RadioGroup connectionTypeGroup,
      @NonNull RadioButton dataCollectionMode, @NonNull RadioButton domainConnection,
      @NonNull Button exportSettings, @NonNull Button importSettings,
      @NonNull RadioButton ipConnection, @NonNull TextInputEditText loginInput,
      @NonNull RadioButton monitor1, @NonNull RadioButton monitor2,
      @NonNull RadioButton monitor3, @NonNull RadioButton monitor4,
      @NonNull RadioButton monitor5, @NonNull RadioGroup monitorGroup,
      @NonNull TextInputEditText passwordInput, @NonNull SwitchMaterial regexEnabledSwitch,
      @NonNull TextInputEditText regexPatternInput, @NonNull TextInputLayout regexPatternLayout,
      @NonNull MaterialButton retryFailedScans, @NonNull SwitchMaterial retryFailedScansSwitch,
      @NonNull RadioButton scannerMode, @NonNull RadioGroup scanningModeGroup,
      @NonNull MaterialCardView scanningSettingsCard,
      @NonNull TextInputEditText serverAddressInput, @NonNull TextInputEditText terminalInput,
      @NonNull MaterialButton testConnectionButton, @NonNull TextInputEditText testValueInput,
      @NonNull MaterialButton viewFailedScans, @NonNull Button viewLogPathButton,
      @NonNull Button viewScannedData, @NonNull RadioGroup workModeGroup) {
    this.rootView = rootView;
    this.accessControlMode = accessControlMode;
    this.cameraReturnDelayInput = cameraReturnDelayInput;
    this.cameraReturnDelayLayout = cameraReturnDelayLayout;
    this.clearFailedScans = clearFailedScans;
    this.clearScannedData = clearScannedData;
    this.codeFeedbackDurationInput = codeFeedbackDurationInput;
    this.connectionSettingsCard = connectionSettingsCard;
    this.connectionTypeGroup = connectionTypeGroup;
    this.dataCollectionMode = dataCollectionMode;
    this.domainConnection = domainConnection;
    this.exportSettings = exportSettings;
    this.importSettings = importSettings;
    this.ipConnection = ipConnection;
    this.loginInput = loginInput;
    this.monitor1 = monitor1;
    this.monitor2 = monitor2;
    this.monitor3 = monitor3;
    this.monitor4 = monitor4;
    this.monitor5 = monitor5;
    this.monitorGroup = monitorGroup;
    this.passwordInput = passwordInput;
    this.regexEnabledSwitch = regexEnabledSwitch;
    this.regexPatternInput = regexPatternInput;
    this.regexPatternLayout = regexPatternLayout;
    this.retryFailedScans = retryFailedScans;
    this.retryFailedScansSwitch = retryFailedScansSwitch;
    this.scannerMode = scannerMode;
    this.scanningModeGroup = scanningModeGroup;
    this.scanningSettingsCard = scanningSettingsCard;
    this.serverAddressInput = serverAddressInput;
    this.terminalInput = terminalInput;
    this.testConnectionButton = testConnectionButton;
    this.testValueInput = testValueInput;
    this.viewFailedScans = viewFailedScans;
    this.viewLogPathButton = viewLogPathButton;
    this.viewScannedData = viewScannedData;
    this.workModeGroup = workModeGroup;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the ScrollView root's layout attributes are not turned into LayoutParams,
    // and the view is returned unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root while a non-null parent still supplies
    // LayoutParams; attaching happens below only on request, and attachToParent true with a null
    // parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere as well as one from the inflate overloads; it inflates
   * nothing itself, it only finds and checks views beneath the root.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so after an early break it names the first
    // view that was not found.
    int id;
    // The block ends in a return, so the exception code after it runs only when a break leaves the
    // block.
    missingId: {
      id = R.id.accessControlMode;
      // The generic lookup result is cast to RadioButton at this assignment, so a view of an
      // unrelated class under this id throws ClassCastException before the null check.
      RadioButton accessControlMode = ViewBindings.findChildViewById(rootView, id);
      if (accessControlMode == null) {
        break missingId;
      }

      id = R.id.cameraReturnDelayInput;
      TextInputEditText cameraReturnDelayInput = ViewBindings.findChildViewById(rootView, id);
      if (cameraReturnDelayInput == null) {
        break missingId;
      }

      id = R.id.cameraReturnDelayLayout;
      TextInputLayout cameraReturnDelayLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraReturnDelayLayout == null) {
        break missingId;
      }

      id = R.id.clearFailedScans;
      MaterialButton clearFailedScans = ViewBindings.findChildViewById(rootView, id);
      if (clearFailedScans == null) {
        break missingId;
      }

      id = R.id.clearScannedData;
      Button clearScannedData = ViewBindings.findChildViewById(rootView, id);
      if (clearScannedData == null) {
        break missingId;
      }

      id = R.id.codeFeedbackDurationInput;
      TextInputEditText codeFeedbackDurationInput = ViewBindings.findChildViewById(rootView, id);
      if (codeFeedbackDurationInput == null) {
        break missingId;
      }

      id = R.id.connectionSettingsCard;
      MaterialCardView connectionSettingsCard = ViewBindings.findChildViewById(rootView, id);
      if (connectionSettingsCard == null) {
        break missingId;
      }

      id = R.id.connectionTypeGroup;
      RadioGroup connectionTypeGroup = ViewBindings.findChildViewById(rootView, id);
      if (connectionTypeGroup == null) {
        break missingId;
      }

      id = R.id.dataCollectionMode;
      RadioButton dataCollectionMode = ViewBindings.findChildViewById(rootView, id);
      if (dataCollectionMode == null) {
        break missingId;
      }

      id = R.id.domainConnection;
      RadioButton domainConnection = ViewBindings.findChildViewById(rootView, id);
      if (domainConnection == null) {
        break missingId;
      }

      id = R.id.exportSettings;
      Button exportSettings = ViewBindings.findChildViewById(rootView, id);
      if (exportSettings == null) {
        break missingId;
      }

      id = R.id.importSettings;
      Button importSettings = ViewBindings.findChildViewById(rootView, id);
      if (importSettings == null) {
        break missingId;
      }

      id = R.id.ipConnection;
      RadioButton ipConnection = ViewBindings.findChildViewById(rootView, id);
      if (ipConnection == null) {
        break missingId;
      }

      id = R.id.loginInput;
      TextInputEditText loginInput = ViewBindings.findChildViewById(rootView, id);
      if (loginInput == null) {
        break missingId;
      }

      // Example: if every view up to loginInput is found but monitor1 is missing, id is left at
      // R.id.monitor1, the message names monitor1, and monitor2 through workModeGroup are never
      // searched.
      id = R.id.monitor1;
      RadioButton monitor1 = ViewBindings.findChildViewById(rootView, id);
      if (monitor1 == null) {
        break missingId;
      }

      id = R.id.monitor2;
      RadioButton monitor2 = ViewBindings.findChildViewById(rootView, id);
      if (monitor2 == null) {
        break missingId;
      }

      id = R.id.monitor3;
      RadioButton monitor3 = ViewBindings.findChildViewById(rootView, id);
      if (monitor3 == null) {
        break missingId;
      }

      id = R.id.monitor4;
      RadioButton monitor4 = ViewBindings.findChildViewById(rootView, id);
      if (monitor4 == null) {
        break missingId;
      }

      id = R.id.monitor5;
      RadioButton monitor5 = ViewBindings.findChildViewById(rootView, id);
      if (monitor5 == null) {
        break missingId;
      }

      id = R.id.monitorGroup;
      RadioGroup monitorGroup = ViewBindings.findChildViewById(rootView, id);
      if (monitorGroup == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.regexEnabledSwitch;
      SwitchMaterial regexEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (regexEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.regexPatternInput;
      TextInputEditText regexPatternInput = ViewBindings.findChildViewById(rootView, id);
      if (regexPatternInput == null) {
        break missingId;
      }

      id = R.id.regexPatternLayout;
      TextInputLayout regexPatternLayout = ViewBindings.findChildViewById(rootView, id);
      if (regexPatternLayout == null) {
        break missingId;
      }

      id = R.id.retryFailedScans;
      MaterialButton retryFailedScans = ViewBindings.findChildViewById(rootView, id);
      if (retryFailedScans == null) {
        break missingId;
      }

      id = R.id.retryFailedScansSwitch;
      SwitchMaterial retryFailedScansSwitch = ViewBindings.findChildViewById(rootView, id);
      if (retryFailedScansSwitch == null) {
        break missingId;
      }

      id = R.id.scannerMode;
      RadioButton scannerMode = ViewBindings.findChildViewById(rootView, id);
      if (scannerMode == null) {
        break missingId;
      }

      id = R.id.scanningModeGroup;
      RadioGroup scanningModeGroup = ViewBindings.findChildViewById(rootView, id);
      if (scanningModeGroup == null) {
        break missingId;
      }

      id = R.id.scanningSettingsCard;
      MaterialCardView scanningSettingsCard = ViewBindings.findChildViewById(rootView, id);
      if (scanningSettingsCard == null) {
        break missingId;
      }

      id = R.id.serverAddressInput;
      TextInputEditText serverAddressInput = ViewBindings.findChildViewById(rootView, id);
      if (serverAddressInput == null) {
        break missingId;
      }

      id = R.id.terminalInput;
      TextInputEditText terminalInput = ViewBindings.findChildViewById(rootView, id);
      if (terminalInput == null) {
        break missingId;
      }

      id = R.id.testConnectionButton;
      MaterialButton testConnectionButton = ViewBindings.findChildViewById(rootView, id);
      if (testConnectionButton == null) {
        break missingId;
      }

      id = R.id.testValueInput;
      TextInputEditText testValueInput = ViewBindings.findChildViewById(rootView, id);
      if (testValueInput == null) {
        break missingId;
      }

      id = R.id.viewFailedScans;
      MaterialButton viewFailedScans = ViewBindings.findChildViewById(rootView, id);
      if (viewFailedScans == null) {
        break missingId;
      }

      id = R.id.viewLogPathButton;
      Button viewLogPathButton = ViewBindings.findChildViewById(rootView, id);
      if (viewLogPathButton == null) {
        break missingId;
      }

      id = R.id.viewScannedData;
      Button viewScannedData = ViewBindings.findChildViewById(rootView, id);
      if (viewScannedData == null) {
        break missingId;
      }

      // Last of the thirty-seven lookups; once it passes, every argument for the constructor is
      // non-null.
      id = R.id.workModeGroup;
      RadioGroup workModeGroup = ViewBindings.findChildViewById(rootView, id);
      if (workModeGroup == null) {
        break missingId;
      }

      // Casts the root to ScrollView, so a layout whose root is another class fails here with
      // ClassCastException even after every child was found.
      return new ActivitySettingsBinding((ScrollView) rootView, accessControlMode,
          cameraReturnDelayInput, cameraReturnDelayLayout, clearFailedScans, clearScannedData,
          codeFeedbackDurationInput, connectionSettingsCard, connectionTypeGroup,
          dataCollectionMode, domainConnection, exportSettings, importSettings, ipConnection,
          loginInput, monitor1, monitor2, monitor3, monitor4, monitor5, monitorGroup,
          passwordInput, regexEnabledSwitch, regexPatternInput, regexPatternLayout,
          retryFailedScans, retryFailedScansSwitch, scannerMode, scanningModeGroup,
          scanningSettingsCard, serverAddressInput, terminalInput, testConnectionButton,
          testValueInput, viewFailedScans, viewLogPathButton, viewScannedData, workModeGroup);
    }
    // getResourceName turns the numeric id into its full resource name, of the form
    // package:id/name, so the message names the missing view instead of showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
