/*
 * Builds a data capture form at runtime from the form configuration held on the application
 * object, checks the user's input and posts it as JSON. onCreateView finds the scroller, header
 * and form container views, and onActivityCreated then colours the scroller, fills the header and
 * calls createCaptureForm. createCaptureForm adds one view per configured field to mFormContent
 * and records each text input and drop list in mFormFields, keeping its config object as the
 * view's tag. The submit button leads to verifyForm, which reads those recorded views, marks empty
 * required ones in red and, when none are missing, hands the collected values to postForm.
 * postForm sends them through a DataCapturePoster whose listener ends in postSuccessful or
 * postFailed, while reset rebuilds the form and cancel or skip closes the activity.
 */
package com.sollario.mustachetest.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.datacapture.DataCapturePoster;
import com.sollario.mustachetest.object.config.AppConfig_DataCaptureForm;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_Button;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_DropList;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_DropListOption;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_KeyLine;
import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField_Text;
import com.sollario.mustachetest.widget.TranslatedButton;
import com.sollario.mustachetest.widget.TranslatedTextView;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment to handle data capture forms
 */
public class Fragment_DataCaptureForm extends Fragment_MustacheBasic
{
    /**
     * Assigned in onActivityCreated only when the application config holds a data capture form;
     * setHeaderContent, createCaptureForm and postForm all read it after that point.
     */
    protected AppConfig_DataCaptureForm mDataCaptureConfig;

    /**
     * Located in onCreateView and left null if the layout lacks the ids; the instanceof checks
     * used later are false for null, so they also act as null checks.
     */
    protected ScrollView mScrollView;
    protected LinearLayout mScrollContainer;
    protected ImageView mHeaderImage;
    protected TextView mHeaderText;
    protected LinearLayout mFormContent;
    /**
     * Holds only the EditText and Spinner inputs, not buttons or key lines, so only those are
     * validated and posted. createCaptureForm replaces the list on each build, which means a reset
     * drops the old views.
     */
    protected ArrayList<View> mFormFields;

    /**
     * Replaced with a new poster on every post; only the latest one is kept.
     */
    protected DataCapturePoster mDataCapturePoster;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            mScrollView = (ScrollView) rootView.findViewById(R.id.dataCapture_scroller);
            // Each lookup is nested so that a missing scroller or container skips the lookups
            // beneath it. A view of the wrong type throws ClassCastException on the cast, and the
            // catch below handles it.
            if(mScrollView instanceof ScrollView)
            {
                mScrollContainer = (LinearLayout) mScrollView.findViewById(R.id.dataCapture_scrollerContainer);
                if(mScrollContainer instanceof LinearLayout)
                {
                    mHeaderImage = (ImageView) mScrollContainer.findViewById(R.id.dataCapture_imageHeader);
                    mHeaderText = (TextView) mScrollContainer.findViewById(R.id.dataCapture_headerText);
                    mFormContent = (LinearLayout) mScrollContainer.findViewById(R.id.dataCapture_formContent);
                }
            }
        }
        catch (Exception ex)
        {
            // The root view is still returned after a failure, but some header or form fields may
            // stay null.
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try
        {
            // The form is built only when both the config and the scroll container exist;
            // otherwise the fragment shows the bare layout.
            if(mMustacheApplication.mAppConfigRoot != null &&
                    mMustacheApplication.mAppConfigRoot.mDataCaptureForm != null &&
                    mScrollContainer instanceof LinearLayout)
            {
                this.mDataCaptureConfig = mMustacheApplication.mAppConfigRoot.mDataCaptureForm;
                mScrollView.setBackgroundColor(mDataCaptureConfig.mBackgroundColour);
                // The header is filled before the form fields are built, and both read
                // mDataCaptureConfig, so it has to be assigned first.
                setHeaderContent();
                createCaptureForm();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setHeaderContent()
    {
        try
        {
            if(mHeaderImage instanceof ImageView)
            {
                // An empty or null URL hides the image with GONE, so it takes up no space in the
                // scrolling column.
                if(!TextUtils.isEmpty(mDataCaptureConfig.mHeaderImageUrl))
                {
                    mHeaderImage.setTag(mDataCaptureConfig.mHeaderImageUrl);
                    mMustacheApplication.mImageHandler.loadImage(mHeaderImage, mDataCaptureConfig.mHeaderImageUrl, true);
                }
                else
                {
                    mHeaderImage.setVisibility(View.GONE);
                }
            }
            if(mHeaderText instanceof TextView)
            {
                if(!TextUtils.isEmpty(mDataCaptureConfig.mDescriptionText))
                {
                    mHeaderText.setText(mDataCaptureConfig.mDescriptionText);
                    // The description text uses the form-wide foreground colour, not a per-field
                    // colour.
                    mHeaderText.setTextColor(mDataCaptureConfig.mForegroundColour);
                }
                else
                {
                    mHeaderText.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Assemble the data capture form
     */
    protected void createCaptureForm()
    {
        try
        {
            // With no fields configured, nothing is cleared or rebuilt, and mFormContent and
            // mFormFields keep whatever they held before.
            if(mFormContent instanceof LinearLayout && mDataCaptureConfig.mFormFields != null && mDataCaptureConfig.mFormFields.size() > 0)
            {
                // Clearing the container and starting a new list lets the reset listener rebuild
                // the form rather than append a second copy.
                mFormContent.removeAllViews();
                mFormFields = new ArrayList<>();

                // These variables persist across loop iterations and are passed into
                // createTextView, which ignores the value it receives and returns either a new
                // view or null.
                TranslatedTextView techText = null;
                TranslatedTextView techDescription = null;

                LinearLayout.LayoutParams techLayoutParams;

                Activity activity = getActivity();
                float pixelScale = StaticUtils.getScreenDensityScale(activity);
                // Margins are in pixels from an 8dp base. At scale 2.0, margin is 16 and
                // halfMargin is 8. At scale 1.125, margin rounds to 9, and because margin/2 is
                // integer division before the round, halfMargin is 4.
                int margin = Math.round(8 * pixelScale);
                int halfMargin = Math.round(margin/2);

                // Only text fields (including their button and drop list subclasses) and key lines
                // produce views; any other field type is skipped.
                for(AppConfig_FormField field : mDataCaptureConfig.mFormFields)
                {
                    if(field instanceof AppConfig_FormField_Text)
                    {
                        boolean hasLabel, hasDescription, isDrop;
                        LinearLayout.LayoutParams itemParams;

                        AppConfig_FormField_Text textField = (AppConfig_FormField_Text) field;
                        // Buttons are centred at their natural size. They are not added to
                        // mFormFields, so they carry no value to verifyForm.
                        if(textField instanceof AppConfig_FormField_Button)
                        {
                            itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            itemParams.gravity = Gravity.CENTER_HORIZONTAL;
                            itemParams.topMargin = margin * 2;

                            AppConfig_FormField_Button buttonField = (AppConfig_FormField_Button) textField;
                            TranslatedButton buttonNew = new TranslatedButton(activity);
                            buttonNew.mTypeFaceAssetPath = mApplication.getString(R.string.customFonts_regular);
                            buttonNew.setLayoutParams(itemParams);
                            buttonNew.setPadding(margin,margin,margin,margin);
                            buttonNew.setText(textField.mFieldLabel);

                            Drawable selectorDrawable;
                            // Without a border, the style handler builds a selector from the
                            // background and foreground colours; with a border, a flat stroked
                            // GradientDrawable is used instead.
                            if(textField.mBorder == null)
                            {
                                selectorDrawable = mMustacheApplication.mStyleHandler.selectorBackgroundColor(textField.mBackgroundColour, textField.mForegroundColour);
                            }
                            else
                            {
                                selectorDrawable = getBorderedBackground(textField);
                            }

                            // setBackground only exists from API 16 (JELLY_BEAN), so older devices
                            // use the deprecated setBackgroundDrawable; the same split recurs
                            // below.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                            {
                                buttonNew.setBackgroundDrawable(selectorDrawable);
                            }
                            else
                            {
                                buttonNew.setBackground(selectorDrawable);
                            }
                            // The text selector takes the same two colours in swapped order
                            // compared with the background selector.
                            buttonNew.setTextColor(mMustacheApplication.mStyleHandler.selectorText(textField.mForegroundColour, textField.mBackgroundColour));
                            // Actions are matched case-insensitively, and cancel and skip behave
                            // the same. Any other action leaves the button without a click
                            // listener.
                            if(buttonField.mFieldAction.equalsIgnoreCase("submit"))
                            {
                                buttonNew.setOnClickListener(getSubmitClickListener());
                            }
                            else if(buttonField.mFieldAction.equalsIgnoreCase("reset"))
                            {
                                buttonNew.setOnClickListener(getResetClickListener());
                            }
                            else if(buttonField.mFieldAction.equalsIgnoreCase("cancel") || buttonField.mFieldAction.equalsIgnoreCase("skip"))
                            {
                                buttonNew.setOnClickListener(getCancelClickListener());
                            }

                            buttonNew.setTag(field);
                            mFormContent.addView(buttonNew);
                            // Buttons skip the row layout built below for inputs.
                            continue;
                        }
                        else if(!TextUtils.isEmpty(textField.mFieldLabel))
                        {
                            hasLabel = true;
                        }
                        else
                        {
                            hasLabel = false;
                        }

                        if(!TextUtils.isEmpty(textField.mFieldDescription))
                        {
                            hasDescription = true;
                        }
                        else
                        {
                            hasDescription = false;
                        }

                        if(textField instanceof AppConfig_FormField_DropList)
                        {
                            isDrop = true;
                        }
                        else
                        {
                            isDrop = false;
                        }

                        // Each input gets its own full-width horizontal row with a double top
                        // margin, which separates it from the previous item.
                        itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemParams.topMargin = margin * 2;
                        LinearLayout layout = new LinearLayout(activity);
                        layout.setLayoutParams(itemParams);
                        layout.setOrientation(LinearLayout.HORIZONTAL);

                        // Width 0 with weight 1 lets the row's weight sum decide the input's
                        // share. These params belong to the input, not to the label column.
                        itemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemParams.weight = 1;
                        itemParams.leftMargin = halfMargin;

                        // Drop lists, and fields with both a label and a description, get a side
                        // column with weight sum 2, so the column and the input each take half the
                        // row. All other fields get weight sum 1, so the input fills the row and
                        // any label becomes its hint.
                        if(isDrop || (hasLabel && hasDescription))
                        {
                            layout.setWeightSum(2);
                            LinearLayout textFields = new LinearLayout(activity);
                            textFields.setOrientation(LinearLayout.VERTICAL);
                            techLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                            techLayoutParams.weight = 1;
                            techLayoutParams.rightMargin = halfMargin;
                            textFields.setLayoutParams(techLayoutParams);
                            layout.addView(textFields);

                            if(isDrop || hasLabel || hasDescription)
                            {
                                if(hasLabel)
                                {
                                    techLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    techText = createTextView(textField, techText, techLayoutParams);
                                    if(techText != null)
                                    {
                                        techText.setText(textField.mFieldLabel);
                                        textFields.addView(techText);
                                    }
                                }

                                if(hasDescription)
                                {
                                    techLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // The description gets a top margin only when a label sits
                                    // above it.
                                    if(!TextUtils.isEmpty( textField.mFieldLabel))
                                    {
                                        techLayoutParams.topMargin = margin;
                                    }
                                    // createTextView returns null when the field has no label, so
                                    // a drop list with a description but no label shows no
                                    // description text.
                                    techDescription = createTextView(textField, techDescription, techLayoutParams);
                                    if(techDescription != null)
                                    {
                                        techDescription.setText(textField.mFieldDescription);
                                        textFields.addView(techDescription);
                                    }
                                }
                            }
                        }
                        else
                        {
                            layout.setWeightSum(1);
                        }

                        if(isDrop)
                        {
                            AppConfig_FormField_DropList dropList = (AppConfig_FormField_DropList) textField;

                            Spinner dropNew = new Spinner(activity);
                            // Only the option texts are displayed. verifyForm later maps the
                            // selected position back into mDropOptions by the same index, so the
                            // list order must stay unchanged between build and submit.
                            String[] dropStrings = new String[dropList.mDropOptions.size()];
                            for(int dropIndex = 0; dropIndex < dropStrings.length; dropIndex++)
                            {
                                AppConfig_FormField_DropListOption option = dropList.mDropOptions.get(dropIndex);
                                dropStrings[dropIndex] = option.mOptionText;
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, dropStrings);
                            dropNew.setAdapter(adapter);
                            dropNew.setLayoutParams(itemParams);
                            // The tag carries the field config so that verifyForm can find the
                            // field id, required flag and drop options from the view alone.
                            dropNew.setTag(field);

                            // If the bordered drawable cannot be built, the spinner falls back to
                            // the plain background colour.
                            if(dropList.mBorder == null)
                            {
                                dropNew.setBackgroundColor(textField.mBackgroundColour);
                            }
                            else
                            {
                                Drawable gd = getBorderedBackground(textField);
                                if(gd != null)
                                {
                                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                    {
                                        dropNew.setBackgroundDrawable(gd);
                                    }
                                    else
                                    {
                                        dropNew.setBackground(gd);
                                    }
                                }
                                else
                                {
                                    dropNew.setBackgroundColor(textField.mBackgroundColour);
                                }
                            }

                            mFormFields.add(dropNew);
                            layout.addView(dropNew);
                        }
                        else
                        {
                            EditText inputNew = new EditText(activity);
                            // A type of "password", in any letter case, masks the input; every
                            // other type stays a plain single EditText with default input.
                            if(textField.mFieldType.equalsIgnoreCase("password"))
                            {
                                inputNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            }
                            inputNew.setLayoutParams(itemParams);
                            inputNew.setTag(field);
                            inputNew.setPadding(margin, margin, margin, margin);
                            // With a description present, the label is already shown in the side
                            // column, so it is not repeated as a hint. Without a description, the
                            // label appears only as the hint.
                            if(!hasDescription)
                            {
                                inputNew.setHint(textField.mFieldLabel);
                            }
                            // This plain colour is overwritten below when the field has a border.
                            inputNew.setBackgroundColor(textField.mBackgroundColour);
                            inputNew.setTextColor(textField.mForegroundColour);

                            if(textField.mBorder == null)
                            {
                                inputNew.setBackgroundColor(textField.mBackgroundColour);
                            }
                            else
                            {
                                Drawable gd = getBorderedBackground(textField);
                                if(gd != null)
                                {
                                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                    {
                                        inputNew.setBackgroundDrawable(gd);
                                    }
                                    else
                                    {
                                        inputNew.setBackground(gd);
                                    }
                                }
                                else
                                {
                                    inputNew.setBackgroundColor(textField.mBackgroundColour);
                                }
                            }

                            // Registering the input here is what makes it part of validation and
                            // of the posted data.
                            mFormFields.add(inputNew);
                            layout.addView(inputNew);
                        }

                        mFormContent.addView(layout);
                    }
                    else if(field instanceof AppConfig_FormField_KeyLine)
                    {
                        // A key line is a filled frame whose height is the configured width times
                        // the density scale; for example, a width of 1 at scale 3 gives a 3px line
                        // with the usual double top margin.
                        AppConfig_FormField_KeyLine keyLineField = (AppConfig_FormField_KeyLine) field;
                        FrameLayout line = new FrameLayout(activity);
                        line.setBackgroundColor(keyLineField.mBackgroundColour);
                        LinearLayout.LayoutParams keyLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                Math.round(keyLineField.mWidth * pixelScale));
                        keyLineParams.topMargin = margin * 2;
                        line.setLayoutParams(keyLineParams);
                        mFormContent.addView(line);
                    }
                }
                // The list is not added to until the next build, so spare capacity is released.
                mFormFields.trimToSize();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Method to create a background from the bordered item
     */
    protected Drawable getBorderedBackground(AppConfig_FormField_Text field)
    {
        try
        {
            if(field.mBorder != null)
            {
                // Corners are square, and the stroke weight is passed straight through as pixels,
                // unlike the margins, which are density-scaled.
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(field.mBackgroundColour);
                gd.setCornerRadius(0);
                gd.setStroke(field.mBorder.mWeight, field.mBorder.mColour);
                return gd;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // A null result, from no border or a failure, makes callers fall back to a plain
        // background colour.
        return null;
    }

    /**
     * Method to create a textview from the available parameters
     */
    protected TranslatedTextView createTextView(AppConfig_FormField_Text field, TranslatedTextView techText,
                                  LinearLayout.LayoutParams techLayoutParams)
    {
        try
        {
            // The check is on the label even when this is called for the description view, so an
            // unlabelled field gets no text views at all.
            if(!TextUtils.isEmpty(field.mFieldLabel))
            {
                techText = new TranslatedTextView(getActivity());
                techText.loadTypeface(mApplication.getString(R.string.customFonts_regular));
                techText.setLayoutParams(techLayoutParams);
                techText.setTextColor(field.mForegroundColour);

                if(field.mFont != null)
                {
                    // Font colour overrides the foreground colour unless it is TRANSPARENT, which
                    // is 0, and a size of 0 keeps the default. setTextSize(float) interprets the
                    // size as sp.
                    if(field.mFont.mColour != Color.TRANSPARENT)
                    {
                        techText.setTextColor(field.mFont.mColour);
                    }

                    if(field.mFont.mSize != 0)
                    {
                        techText.setTextSize(field.mFont.mSize);
                    }
                }
                return techText;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Verify that the form contains all necessary data
     */
    protected void verifyForm()
    {
        try
        {
            // A form with no inputs, for example only buttons, does nothing on submit: it shows no
            // toast and posts nothing.
            if(mFormFields != null && mFormFields.size() > 0)
            {
                ArrayList<String> invalidInput = new ArrayList<>();
                JSONArray fieldArray = new JSONArray();

                for(View field : mFormFields)
                {
                    if(field != null)
                    {
                        Object tag = field.getTag();
                        if(tag instanceof AppConfig_FormField)
                        {
                            AppConfig_FormField formField = (AppConfig_FormField) tag;
                            String value = null;
                            // For a text input, the value is the typed text. For a drop list, it
                            // is the selected option's mOptionValue, not the text the user saw.
                            if(field instanceof EditText)
                            {
                                EditText tField = (EditText) field;
                                value = tField.getText().toString();
                            }
                            else if(field instanceof Spinner)
                            {
                                Spinner tField = (Spinner) field;
                                AppConfig_FormField_DropList dropField = (AppConfig_FormField_DropList) formField;
                                if(tField.getSelectedItemPosition() != Spinner.INVALID_POSITION)
                                {
                                    AppConfig_FormField_DropListOption option = dropField.mDropOptions.get(tField.getSelectedItemPosition());
                                    value = option.mOptionValue;
                                }
                            }
                            // A filled field has its background reset to the plain colour, which
                            // clears a red outline left by an earlier attempt and also replaces
                            // any configured border drawable.
                            if(!TextUtils.isEmpty(value))
                            {
                                field.setBackgroundColor(formField.mBackgroundColour);
                                // Each entry has the form {"FieldID": id, "FieldValue": value,
                                // "FieldLabel": label}, and the label is added only for text-type
                                // configs.
                                JSONObject fieldItem = new JSONObject();
                                fieldItem.put("FieldID", formField.mFieldId);
                                fieldItem.put("FieldValue", value);

                                if(formField instanceof AppConfig_FormField_Text)
                                {
                                    AppConfig_FormField_Text textField = (AppConfig_FormField_Text) formField;
                                    fieldItem.put("FieldLabel", textField.mFieldLabel);
                                }
                                fieldArray.put(fieldItem);
                            }
                            else if(formField.mIsRequired)
                            {
                                // Missing required fields get a 4-pixel red outline over their own
                                // background colour, and their ids are collected.
                                GradientDrawable gd = new GradientDrawable();
                                gd.setColor(formField.mBackgroundColour);
                                gd.setStroke(4, Color.RED);

                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                {
                                    field.setBackgroundDrawable(gd);
                                }
                                else
                                {
                                    field.setBackground(gd);
                                }

                                invalidInput.add(formField.mFieldId);
                            }
                        }
                    }
                }

                // For example, if a required name is empty and an optional email is filled,
                // invalidInput holds the name id, so the toast shows and nothing is posted.
                // Filling the name on the next submit then posts both fields.
                if(invalidInput.size() == 0)
                {
                    JSONObject dataCapturePost = new JSONObject();
                    // The request body wraps the entries as {"formFields": [ ... ]}.
                    dataCapturePost.put("formFields", fieldArray);
                    postForm(dataCapturePost);
                }
                else
                {
                    Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.error_dataCapture_invalid), Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Method to attempt a post of the provided data - if no url is provided, close the activity
     */
    protected void postForm(JSONObject fieldResponses)
    {
        try
        {
            // Without a URL, the collected data is discarded and the activity finishes as if the
            // post had succeeded, but no thank-you toast is shown.
            if(!TextUtils.isEmpty(mDataCaptureConfig.mUrl))
            {
                mDataCapturePoster = new DataCapturePoster();
                // The poster is configured entirely through its fields before execute is called,
                // so the JSON body, listener and URL all have to be set first.
                mDataCapturePoster.sendAsJson = true;
                mDataCapturePoster.mJsonObj = fieldResponses;
                mDataCapturePoster.mListener = new SubscriptionHttp.HttpResponseListener()
                {
                    @Override
                    public void finished(SubscriptionResponse result)
                    {
                        try
                        {
                            if(result != null)
                            {
                                // Only status 200 counts as success; any other code, including
                                // other 2xx codes, goes to postFailed.
                                if(result.mStatusCode == 200)
                                {
                                    postSuccessful();
                                }
                                else
                                {
                                    postFailed();
                                }
                            }
                            else
                            {
                                postFailed();
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    // A cancelled request is reported to the user as a failed post.
                    @Override
                    public void cancelled()
                    {
                        try
                        {
                            postFailed();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };
                mDataCapturePoster.mUrl = mDataCaptureConfig.mUrl;
                mDataCapturePoster.execute();
            }
            else
            {
                getActivity().finish();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Once posting was succesful
     */
    protected void postSuccessful()
    {
        try
        {
            // The response listener may call this off the main thread, but the toast and finish
            // must run on the main thread, so in that case they are posted to rootView's queue.
            if(Looper.myLooper() == Looper.getMainLooper())
            {
                Toast.makeText(getActivity(), mDataCaptureConfig.mThankYouText, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
            else
            {
                rootView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Toast.makeText(getActivity(), mDataCaptureConfig.mThankYouText, Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Responsible for notifying the user of the issue
     */
    protected void postFailed()
    {
        try
        {
            // The form stays open with its input intact, so the user can submit again.
            Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.error_dataCapture_response), Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Accessor for on submit item click listener
     */
    protected View.OnClickListener getSubmitClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Connectivity is checked before validation, so while offline no red outlines
                    // are drawn and only the offline toast appears.
                    if (StaticUtils.isConnected(mMustacheApplication))
                    {
                        verifyForm();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.error_offline), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Method to return an onclick listener which resets the form content
     */
    protected View.OnClickListener getResetClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Rebuilding from config discards typed text, drop list selections and red
                    // outlines, because createCaptureForm clears the container and the field list.
                    createCaptureForm();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Returns a cancel action
     */
    protected View.OnClickListener getCancelClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Closes the whole hosting activity without validating or posting anything.
                    getActivity().finish();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
    }

    @Override
    protected int getLayout()
    {
        // This layout has to contain the dataCapture_scroller, scrollerContainer, imageHeader,
        // headerText and formContent ids that onCreateView looks up.
        return R.layout.fragment_datacaptureform;
    }
}
