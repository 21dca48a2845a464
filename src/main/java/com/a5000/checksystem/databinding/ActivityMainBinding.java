/*
 * Wraps the view tree of the activity_main layout and gives typed, non-null references to its
 * ConstraintLayout root and twelve views beneath it. Both inflate overloads inflate the layout
 * without attaching it, add it to the parent only when asked, and pass the root to bind. bind
 * looks up each child by id and calls the private constructor only after every lookup succeeds. A
 * miss stops the search with a NullPointerException naming the id, so a returned binding never
 * holds a null view.
 */
package com.a5000.checksystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.a5000.checksystem.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Instances never change after creation: every field is final and set once by the private
 * constructor, which only bind calls.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomPanel;

  @NonNull
  public final FloatingActionButton cameraButton;

  @NonNull
  public final FrameLayout cameraContainer;

  @NonNull
  public final MaterialCardView connectionStatusContainer;

  /**
   * Declared as a plain View, so the lookup in bind accepts a view of any class under this id,
   * unlike the typed fields, whose assignment fails with ClassCastException on a class mismatch.
   */
  @NonNull
  public final View connectionStatusIndicator;

  @NonNull
  public final TextView connectionStatusText;

  @NonNull
  public final FloatingActionButton reloadPageButton;

  @NonNull
  public final TextInputEditText scannerInput;

  @NonNull
  public final MaterialCardView scannerOverlay;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final FloatingActionButton settingsButton;

  @NonNull
  public final WebView webView;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomPanel, @NonNull FloatingActionButton cameraButton,
      @NonNull FrameLayout cameraContainer, @NonNull MaterialCardView connectionStatusContainer,
      @NonNull View connectionStatusIndicator, @NonNull TextView connectionStatusText,
      @NonNull FloatingActionButton reloadPageButton, @NonNull TextInputEditText scannerInput,
      @NonNull MaterialCardView scannerOverlay, @NonNull ImageButton sendButton,
      @NonNull FloatingActionButton settingsButton, @NonNull WebView webView) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.cameraButton = cameraButton;
    this.cameraContainer = cameraContainer;
    this.connectionStatusContainer = connectionStatusContainer;
    this.connectionStatusIndicator = connectionStatusIndicator;
    this.connectionStatusText = connectionStatusText;
    this.reloadPageButton = reloadPageButton;
    this.scannerInput = scannerInput;
    this.scannerOverlay = scannerOverlay;
    this.sendButton = sendButton;
    this.settingsButton = settingsButton;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the root while a non-null parent still
    // supplies matching LayoutParams; attachToParent true needs a non-null parent, or addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when the labeled block is left early it holds the first id
    // that was not found.
    int id;
    // Lookups run in alphabetical field order and stop at the first miss; e.g. if bottomPanel is
    // found but cameraButton is not, the break leaves id at R.id.cameraButton and the remaining
    // ten views are never searched.
    missingId: {
      id = R.id.bottomPanel;
      // The generic lookup result is cast to the declared type at this assignment, so a view of
      // another class under this id throws ClassCastException here instead of reaching the null
      // check.
      ConstraintLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.cameraButton;
      FloatingActionButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.cameraContainer;
      FrameLayout cameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraContainer == null) {
        break missingId;
      }

      id = R.id.connectionStatusContainer;
      MaterialCardView connectionStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatusContainer == null) {
        break missingId;
      }

      id = R.id.connectionStatusIndicator;
      View connectionStatusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatusIndicator == null) {
        break missingId;
      }

      id = R.id.connectionStatusText;
      TextView connectionStatusText = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatusText == null) {
        break missingId;
      }

      id = R.id.reloadPageButton;
      FloatingActionButton reloadPageButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadPageButton == null) {
        break missingId;
      }

      id = R.id.scannerInput;
      TextInputEditText scannerInput = ViewBindings.findChildViewById(rootView, id);
      if (scannerInput == null) {
        break missingId;
      }

      id = R.id.scannerOverlay;
      MaterialCardView scannerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (scannerOverlay == null) {
        break missingId;
      }

      id = R.id.sendButton;
      ImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      FloatingActionButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null; the cast throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomPanel, cameraButton,
          cameraContainer, connectionStatusContainer, connectionStatusIndicator,
          connectionStatusText, reloadPageButton, scannerInput, scannerOverlay, sendButton,
          settingsButton, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
