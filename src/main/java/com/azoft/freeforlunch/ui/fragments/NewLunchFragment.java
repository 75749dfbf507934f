/*
 * Builds and submits the form for creating a new lunch: date, time, participant scope, city, venue
 * and description, each shown as a row whose bold label is remembered in the row view's tag.
 * Picker dialogs and child activities write into saved fields such as mDateStart, mCity and
 * mVenue, and the row texts and icon colours are rebuilt from those fields. defineLocation picks a
 * search point from the last known position or the chosen city's coordinates, then either looks up
 * the nearest city or goes straight to a venue search whose first venue fills the place row. The
 * check menu item runs validate and then uploadDataToServer, and the create-lunch callback locks
 * the form while the request runs and then switches to the user's lunches.
 */
package com.azoft.freeforlunch.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.android.commons.texts.SimpleTextWatcher;
import com.azoft.events.EventCallback;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.DrawerItem;
import com.azoft.freeforlunch.data.LunchVisibilityEnum;
import com.azoft.freeforlunch.data.SearchedVenuesResult;
import com.azoft.freeforlunch.data.UserForMap;
import com.azoft.freeforlunch.data.UserProfile;
import com.azoft.freeforlunch.data.Venue;
import com.azoft.freeforlunch.database.City;
import com.azoft.freeforlunch.database.CityInfoUtils;
import com.azoft.freeforlunch.events.CreateLunchEvent;
import com.azoft.freeforlunch.events.GetNearestCityEvent;
import com.azoft.freeforlunch.events.GetVenuesEvent;
import com.azoft.freeforlunch.ui.ServerErrorHandler;
import com.azoft.freeforlunch.ui.activities.ChooseCityActivity;
import com.azoft.freeforlunch.ui.activities.MainActivity;
import com.azoft.freeforlunch.ui.activities.SelectLunchPlaceActivity;
import com.azoft.freeforlunch.utils.GeneralUtils;
import com.azoft.freeforlunch.utils.ImageUtils;
import com.azoft.freeforlunch.utils.Pair;
import com.azoft.freeforlunch.utils.UserLocationUtils;
import com.azoft.freeforlunch.utils.UserPreferences;
import com.google.android.gms.maps.model.LatLng;
import com.mig35.injectorlib.utils.inject.InjectSavedState;
import com.mig35.injectorlib.utils.inject.InjectView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.time4j.PlainTimestamp;

/**
 * Fragment hosting the new-lunch form; it receives its own date and time picker results and the
 * main menu's pre-attach signal, which makes the next onResume reset the form.
 */
public class NewLunchFragment extends BaseAuthFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, MainActivity.MainMenuFromBackgroundListener {

    /**
     * Key under which the create-lunch progress is shown and hidden; both calls must use the same
     * key so the indicator is removed.
     */
    private static final String PROGRESS_CREATE_LUNCH = "NewLunchFragment.PROGRESS_CREATE_LUNCH";
    private static final int REQUEST_CODE_SELECT_PLACE = 126;
    /**
     * Evaluates to 126 + 18 = 144, so the city result never collides with the place-selection
     * request code in onActivityResult.
     */
    private static final int REQUEST_CODE_GET_CITY = REQUEST_CODE_SELECT_PLACE + 18;
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());
    @InjectView(R.id.c_lunch_date)
    protected View mLunchDateView;
    @InjectView(R.id.c_lunch_time)
    protected View mLunchTimeView;
    /**
     * Planned lunch start: date from the date picker, hour and minute from the time picker,
     * seconds forced to 59; it is restored across recreation and only initialised when nothing was
     * restored.
     */
    @InjectSavedState
    private Calendar mDateStart;
    @InjectView(R.id.c_lunch_select_place)
    protected View mSelectPlaceView;
    @InjectView(R.id.c_description)
    protected View mDescriptionView;
    @InjectView(R.id.c_friends)
    protected View mFriendsView;

    /**
     * Currently selected venue; null means no place is chosen, which validate rejects and the
     * venue search reinstates.
     */
    @InjectSavedState
    private Venue mVenue;
    @InjectView(R.id.sc_friends_only)
    protected SwitchCompat mFriendsOnlySwitch;
    /**
     * Device position from the last known location, passed to the place picker alongside the
     * search point.
     */
    @InjectSavedState
    private LatLng mMyLocation;
    /**
     * Centre for venue searches: the device position when known, otherwise the chosen city's
     * coordinates; the place row stays inert while this is null.
     */
    @InjectSavedState
    private LatLng mSearchLocation;
    @InjectSavedState
    private City mCity;
    @InjectSavedState
    private LunchVisibilityEnum mVisibilityScope;
    /**
     * Set by onPreAttachInMenu so that the next onResume clears the form back to defaults, then
     * reset to false.
     */
    @InjectSavedState
    private boolean mDefaultStateScreen;
    /**
     * Venue-search request reused across searches; it is not saved with state and is recreated
     * lazily by createRequest.
     */
    private GetVenuesEvent mGetVenuesEvent;
    @InjectView(R.id.c_lunch_city)
    protected View mLunchCityView;
    @InjectView(R.id.c_personal)
    private View mPersonalContainer;
    @InjectView(R.id.tv_invite_to_user)
    private TextView mInvitedUserView;
    /**
     * User a personal lunch is being created for; when set, the participants row is replaced by
     * the invite row and visibility is forced to friends only.
     */
    @InjectSavedState
    private UserForMap mInvitedUser;

    /**
     * Options-menu participation is switched on here so the check item from onCreateOptionsMenu is
     * shown and routed to onOptionsItemSelected.
     */
    public NewLunchFragment() {
        super();
        setHasOptionsMenu(true);
        setMenuVisibility(true);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_new_lunch;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Seconds are set to 59 so that a lunch in the current minute still counts as not past
        // until that minute ends, both in validate and in later comparisons.
        if (null == mDateStart) {
            mDateStart = Calendar.getInstance();
            mDateStart.set(Calendar.SECOND, 59);
        }

        // Initial scope follows the switch state; setPersonalInvite below overrides it with
        // friends only when an invited user was restored.
        mVisibilityScope = (mFriendsOnlySwitch.isChecked() ? LunchVisibilityEnum.FOR_FRIENDS : LunchVisibilityEnum.PUBLIC);

        // Rows must get their tags from initRows before addTextToRow runs, because addTextToRow
        // rebuilds the bold label from the tag.
        initRows();
        updateViewColor();

        addTextToRow(mLunchDateView, DATE_FORMAT.format(mDateStart.getTime()));
        addTextToRow(mLunchTimeView, TIME_FORMAT.format(GeneralUtils.roundTime(mDateStart, true).getTime()));

        updateLunchVisibility();

        mLunchDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Calendar calendar = Calendar.getInstance();
                // The picker opens on today rather than on mDateStart, and setMinDate stops it
                // from offering earlier days.
                final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(NewLunchFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Years offered run from the current year to three years ahead.
                datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 3);
                datePickerDialog.setMinDate(calendar);
                showDialog(datePickerDialog);
            }
        });

        mLunchTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Calendar calendar = Calendar.getInstance();
                // Opens on the current hour and minute in 24-hour mode; onTimeSet rejects a choice
                // that lands before now.
                final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(NewLunchFragment.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

                showDialog(timePickerDialog);
            }
        });

        mSelectPlaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Without a search point the place picker is not opened, so tapping the row does
                // nothing until defineLocation has run.
                if (null != mSearchLocation) {
                    startActivityForResult(new Intent(getActivity(), SelectLunchPlaceActivity.class)
                            .putExtra("SelectLunchPlaceActivity.EXTRA_SEARCH_LOCATION", mSearchLocation)
                            .putExtra("SelectLunchPlaceActivity.EXTRA_MY_LOCATION", mMyLocation),
                            REQUEST_CODE_SELECT_PLACE
                    );
                }
            }
        });

        mFriendsOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                mVisibilityScope = (isChecked ? LunchVisibilityEnum.FOR_FRIENDS : LunchVisibilityEnum.PUBLIC);
                updateLunchVisibility();
            }
        });

        mLunchCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivityForResult(new Intent(getActivity(), ChooseCityActivity.class), REQUEST_CODE_GET_CITY);

            }
        });

        EditText commentEditText = (EditText) mDescriptionView.findViewById(R.id.tv_description);
        // Each edit re-evaluates the comment icon, which turns grey when the text is empty and
        // takes the time-based colour otherwise.
        commentEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable result) {
                updateCommentViewColor();
            }
        });

        mDescriptionView.findViewById(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                GeneralUtils.showSoftKeyboard(getActivity(), mDescriptionView.findViewById(R.id.tv_description));
            }
        });

        // With no city yet, the user's profile is sent through an event whose callback stores the
        // city and starts location lookup.
        if (null == mCity) {
            Events.create(R.id.event_get_city_from_user_profile).data(getUserProfile()).single().postTo(this);
        }

        if (mInvitedUser != null) {
            setPersonalInvite(mInvitedUser);
        } else {
            mPersonalContainer.setVisibility(View.GONE);
            mFriendsView.setVisibility(View.VISIBLE);
        }

        if (mCity != null) {
            setCityName(CityInfoUtils.getName(mCity));
        }

        if (null != mVenue) {
            updatePlace(mVenue);
        }
    }

    /**
     * Rewrites the participants row text from mVisibilityScope; it must be called after every
     * change to that field, as the switch listener and onResume do.
     */
    private void updateLunchVisibility() {
        if (mVisibilityScope == LunchVisibilityEnum.FOR_FRIENDS) {
            addTextToRow(mFriendsView, getString(R.string.create_lunch_only_for_friends));
        } else {
            addTextToRow(mFriendsView, getString(R.string.create_lunch_everybody));
        }
    }

    /**
     * Tags each row with its label string id and draws the bold label; only the date row hides its
     * top line and only the place row hides its bottom line, so the divider lines join into one
     * column.
     */
    private void initRows() {
        addInfoItem(mLunchDateView, R.string.text_date, true, false);
        addInfoItem(mLunchTimeView, R.string.text_time, false, false);
        addInfoItem(mFriendsView, R.string.text_participants, false, false);
        addInfoItem(mLunchCityView, R.string.text_city, false, false);
        addInfoItem(mSelectPlaceView, R.string.text_place, false, true);
    }

    /**
     * Recolours all five info rows and the comment icon; it is rerun whenever mDateStart changes
     * because the colour is derived from the lunch start time.
     */
    private void updateViewColor() {
        updateIconsColor(mLunchDateView, R.drawable.ic_lunch_details_info_data);
        updateIconsColor(mLunchTimeView, R.drawable.ic_lunch_details_info_time);
        updateIconsColor(mFriendsView, R.drawable.ic_lunch_details_info_people);
        updateIconsColor(mLunchCityView, R.drawable.ic_lunch_details_info_map);
        updateIconsColor(mSelectPlaceView, R.drawable.ic_lunch_details_info_place);
        updateCommentViewColor();
    }

    /**
     * The description row has no tag, so getTextFromRow returns the whole typed text and an empty
     * text yields the grey icon.
     */
    private void updateCommentViewColor() {
        int currentColor;
        if (getTextFromRow(mDescriptionView).isEmpty()) {
            currentColor = getResources().getColor(R.color.lunch_details_gray);
        } else {
            currentColor = generateCurrentColorForIcons(getActivity(), GeneralUtils.calendarToPlainTimestamp(mDateStart));
        }

        final Drawable icDescription = ImageUtils.generateLunchDetailsIcon(getActivity(), R.drawable.ic_lunch_details_info_com_transparent, currentColor);
        ImageView imageView = (ImageView) mDescriptionView.findViewById(R.id.iv_icon);
        imageView.setImageDrawable(icDescription);
    }

    /**
     * Uses a single colour, derived from mDateStart and the search window, for the row icon and
     * both its divider lines.
     */
    private void updateIconsColor(final View rootView, final int dataIconId) {
        final int currentColor = generateCurrentColorForIcons(getActivity(), GeneralUtils.calendarToPlainTimestamp(mDateStart));
        final Drawable icDate = ImageUtils.generateLunchDetailsIcon(getActivity(), dataIconId, currentColor);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.iv_icon);
        imageView.setImageDrawable(icDate);

        View topView = rootView.findViewById(R.id.v_top_line);
        topView.setBackgroundColor(currentColor);

        View bottomView = rootView.findViewById(R.id.v_bottom_line);
        bottomView.setBackgroundColor(currentColor);
    }

    /**
     * The tag holds the string resource id, which addTextToRow and getTextFromRow later turn back
     * into the label prefix.
     */
    private void addInfoItem(final View rootView, @StringRes final int iconId, final boolean hideTopLine, final boolean hideBottomLine) {
        rootView.setTag(iconId);
        final String prefix = getActivity().getString(iconId);
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.tv_description);
        Spannable spannableString = new SpannableString(prefix);
        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        descriptionTextView.setText(spannableString);

        View topView = rootView.findViewById(R.id.v_top_line);
        topView.setVisibility(hideTopLine ? View.GONE : View.VISIBLE);

        View bottomView = rootView.findViewById(R.id.v_bottom_line);
        bottomView.setVisibility(hideBottomLine ? View.GONE : View.VISIBLE);

        // The last row gets bottom padding of half an icon size and wraps its content height
        // instead of keeping its laid-out height.
        if (hideBottomLine) {
            descriptionTextView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.item_lunch_details_info_icons_half));
            final ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootView.setLayoutParams(lp);
        }
    }

    /**
     * For a tagged row the text becomes label, space, value with only the label bold; for example,
     * with a label of Time and the value 12:30 the row reads Time 12:30. Untagged rows get the
     * plain value.
     */
    private void addTextToRow(final View rootView, final String value) {
        if (null != rootView) {
            final TextView descriptionTextView = (TextView) rootView.findViewById(R.id.tv_description);

            // The description row is never tagged, so its EditText receives the value unchanged,
            // which is how onResume clears it with an empty string.
            if (null == rootView.getTag()) {
                descriptionTextView.setText(value);
            } else {
                final String prefix = getActivity().getString((Integer) rootView.getTag());
                Spannable spannableString = new SpannableString(prefix + " " + value);
                spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, prefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                descriptionTextView.setText(spannableString);
            }
        }
    }

    /**
     * Inverse of addTextToRow: it drops the label plus one space from tagged rows. With the label
     * Time and text Time 12:30, the prefix Time plus a space has length 5, so substring(5) yields
     * 12:30. It returns null when the row view is null.
     */
    private String getTextFromRow(final View rootView) {
        String result = null;

        if (null != rootView) {
            final TextView descriptionTextView = (TextView) rootView.findViewById(R.id.tv_description);
            result = descriptionTextView.getText().toString();

            if (null != rootView.getTag()) {
                final String prefix = getActivity().getString((Integer) rootView.getTag()) + " ";
                result = result.substring(prefix.length());
            }
        }
        return result;
    }

    /**
     * Asks GeneralUtils for the current search time window and maps the lunch start onto a
     * gradient colour between its two ends.
     */
    private int generateCurrentColorForIcons(final Context context, final PlainTimestamp lunchStartTime) {
        final Pair<PlainTimestamp, PlainTimestamp> fullSearchTimeWithShift = GeneralUtils.getFullSearchTimeWithShift(context);
        return GeneralUtils.getGradientColor(lunchStartTime, fullSearchTimeWithShift.first, fullSearchTimeWithShift.second);
    }

    /**
     * Result of the profile-to-city event: the city is stored and defineLocation then chooses the
     * search point and triggers the venue lookup.
     */
    @Events.Callback(R.id.event_get_city_from_user_profile)
    private void onCallbackGetCountryCode(final EventCallback response) {
        if (response.isError()) {
            ServerErrorHandler.handleServerException(response.getError(), getActivity());
        } else if (response.isResult()) {
            mCity = (City) response.getResult();
            defineLocation();
        }
    }

    /**
     * Must follow a successful validate, because it dereferences mVenue and mVisibilityScope; the
     * place name comes from the row text and the coordinates and address from the venue.
     */
    protected void uploadDataToServer() {
        final CreateLunchEvent lunchEvent = new CreateLunchEvent(getUserToken(), getTextFromRow(mSelectPlaceView), mDateStart, mVisibilityScope.getType());
        lunchEvent.setPlace(getCityName(), mVenue.getVenueLocation().getAddress(), mVenue.getVenueLocation().getLat(), mVenue.getVenueLocation().getLng());
        lunchEvent.setDescription(getTextFromRow(mDescriptionView));
        // A null id means the lunch is not a personal invitation.
        lunchEvent.setInvitedUserId(mInvitedUser == null ? null : mInvitedUser.getId());
        Events.create(R.id.event_create_lunch).single().data(lunchEvent).postTo(this);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported as a toast: empty date or
     * time, no venue, no city, blank description, then a start time before now.
     */
    protected boolean validate() {
        if (getTextFromRow(mLunchDateView).isEmpty() || getTextFromRow(mLunchTimeView).isEmpty()) {
            showToast(R.string.create_lunch_date_is_empty);
            return false;
        }

        if (null == mVenue) {
            showToast(R.string.create_lunch_place_is_empty);
            return false;
        }

        if (mCity == null) {
            showToast(R.string.create_lunch_city_is_empty);
            return false;
        }

        if (TextUtils.isEmpty(getTextFromRow(mDescriptionView).trim())) {
            showToast(R.string.text_empty_description_lunch);
            return false;
        }

        final Calendar todayCalendar = Calendar.getInstance();
        // mDateStart may still be in the past here because onDateSet applies a new date without
        // checking it against the current time.
        if (mDateStart.before(todayCalendar)) {
            showToast(R.string.text_incorrect_past_time);
            return false;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only after onPreAttachInMenu, so returning to the screen without going through the
        // menu keeps the entered values.
        if (mDefaultStateScreen) {
            final Calendar calendar = Calendar.getInstance();
            addTextToRow(mLunchDateView, DATE_FORMAT.format(calendar.getTime()));
            addTextToRow(mLunchTimeView, TIME_FORMAT.format(GeneralUtils.roundTime(calendar, true).getTime()));
            // The calendar formatted above becomes the new start, with seconds pinned to 59 as in
            // onViewCreated.
            mDateStart = calendar;
            mDateStart.set(Calendar.SECOND, 59);

            addTextToRow(mDescriptionView, "");

            clearPlace();

            updateViewColor();
            updateLunchVisibility();

            // Refreshes location, city and the suggested venue after the reset; clearPlace has
            // already removed the old venue.
            defineLocation();

            mDefaultStateScreen = false;
        }
    }

    /**
     * Forgets the venue and empties the place row, which makes validate fail until a new venue is
     * set.
     */
    private void clearPlace() {
        mVenue = null;
        addTextToRow(mSelectPlaceView, "");
    }

    /**
     * Posts a nearest-city lookup; its callback sets the city and then searches venues around
     * mSearchLocation.
     */
    private void updateNearestCity(final double lat, final double lng) {
        Events.create(R.id.event_get_nearest_city).data(new GetNearestCityEvent(lat, lng)).postTo(this);
    }

    @Events.Callback(R.id.event_get_nearest_city)
    private void onCallbackGetNearestCity(final EventCallback response) {
        if (response.isError()) {
            ServerErrorHandler.handleServerException(response.getError(), getActivity());
        } else if (response.isResult()) {
            initFinalCityAndUpdatePlaces((City) response.getResult());
        }
    }

    /**
     * The first venue in a successful search fills the place row, and the row was already cleared
     * when the search started, so an empty result leaves no place selected.
     */
    @Events.Callback(R.id.event_foursquare_get_venues)
    private void onCallbackGetVenues(final EventCallback result) {
        if (result.isStarted()) {
            clearPlace();
        }

        if (result.isError()) {
            ServerErrorHandler.handleServerException(result.getError(), getActivity());
        } else if (result.isResult()) {
            SearchedVenuesResult searchedVenuesResult = (SearchedVenuesResult) result.getResult();
            if (!searchedVenuesResult.getVenues().isEmpty()) {
                updatePlace(searchedVenuesResult.getVenues().get(0));
            }
        }
    }

    /**
     * Stores the venue and shows its name, which uploadDataToServer later reads back as the place
     * name.
     */
    private void updatePlace(Venue venue) {
        mVenue = venue;
        addTextToRow(mSelectPlaceView, venue.getName());
    }

    public static NewLunchFragment newInstance() {
        return new NewLunchFragment();
    }

    /**
     * Changes only year, month and day, keeping the chosen hour, minute and seconds; the row text
     * and colours are then refreshed.
     */
    @Override
    public void onDateSet(final DatePickerDialog datePickerDialog, final int year, final int month, final int day) {
        mDateStart.set(year, month, day);

        addTextToRow(mLunchDateView, DATE_FORMAT.format(mDateStart.getTime()));
        updateViewColor();
    }

    /**
     * Applies the time only if validateTime accepts it; otherwise mDateStart and both rows are
     * left unchanged.
     */
    @Override
    public void onTimeSet(final RadialPickerLayout radialPickerLayout, final int hourOfDay, final int minute) {
        if (validateTime(hourOfDay, minute)) {

            mDateStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mDateStart.set(Calendar.MINUTE, minute);
            mDateStart.set(Calendar.SECOND, 59);

            GeneralUtils.roundTime(mDateStart, false);

            addTextToRow(mLunchTimeView, TIME_FORMAT.format(mDateStart.getTime()));
            // The date row is rewritten as well because the time change may have moved
            // mDateStart's calendar date.
            addTextToRow(mLunchDateView, DATE_FORMAT.format(mDateStart.getTime()));

            updateViewColor();
        }
    }

    /**
     * Combines mDateStart's date with the picked hour and minute, keeping the current seconds, and
     * rejects it with a toast when it falls before now.
     */
    private boolean validateTime(final int hourOfDay, final int minute) {
        final Calendar newTime = Calendar.getInstance();
        newTime.set(mDateStart.get(Calendar.YEAR), mDateStart.get(Calendar.MONTH), mDateStart.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        final Calendar toDay = Calendar.getInstance();

        if (newTime.before(toDay)) {
            showToast(R.string.text_data_is_old);
            return false;
        }
        return true;
    }

    /**
     * Marks the form for a reset on the next onResume and drops any personal invitee.
     */
    @Override
    public void onPreAttachInMenu() {
        mDefaultStateScreen = true;
        mInvitedUser = null;
    }

    /**
     * With a last known position, both locations come from it and the city is resolved from the
     * server; without one, the current city's coordinates are used directly, and if there is no
     * city either nothing happens.
     */
    private void defineLocation() {
        final Location lastLocation = UserLocationUtils.getLastLocation();

        if (lastLocation == null) {
            if (null != mCity) {
                defineLocationAsNearestCity();
                initFinalCityAndUpdatePlaces(mCity);
            }
        } else {
            mMyLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            mSearchLocation = new LatLng(mMyLocation.latitude, mMyLocation.longitude);

            updateNearestCity(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    /**
     * Requires mCity to be non-null; it moves the search point to the city's stored coordinates.
     */
    private void defineLocationAsNearestCity() {
        mSearchLocation = new LatLng(mCity.getLat(), mCity.getLng());

    }

    /**
     * Sets the city and its row text, then starts a venue search, so mSearchLocation must already
     * be set by the caller.
     */
    private void initFinalCityAndUpdatePlaces(final City city) {
        mCity = city;
        setCityName(CityInfoUtils.getName(mCity));
        createRequest();
    }

    /**
     * The same request object is updated with the current search point and posted again for each
     * search.
     */
    private void createRequest() {
        if (null == mGetVenuesEvent) {
            mGetVenuesEvent = new GetVenuesEvent(getActivity());
        }

        mGetVenuesEvent.setLatitude(mSearchLocation.latitude);
        mGetVenuesEvent.setLongitude(mSearchLocation.longitude);

        Events.create(R.id.event_foursquare_get_venues).data(mGetVenuesEvent).postTo(this);
    }

    /**
     * Supplies the city's id, or null without a city, which uploadDataToServer passes to setPlace.
     */
    private Long getCityName() {
        return (null == mCity) ? null : mCity.getId();
    }

    /**
     * Locks or unlocks the tappable rows while the create-lunch request is running; the switch and
     * the menu item are not touched.
     */
    private void setEnabledViews(final boolean isEnabled) {
        mSelectPlaceView.setEnabled(isEnabled);
        mDescriptionView.setEnabled(isEnabled);
        mLunchDateView.setEnabled(isEnabled);
        mLunchTimeView.setEnabled(isEnabled);
        mLunchCityView.setEnabled(isEnabled);
    }

    private void setCityName(CharSequence name) {
        addTextToRow(mLunchCityView, name.toString());
    }

    /**
     * Start and finish toggle the progress indicator and the form lock. A result of true refreshes
     * the user profile before leaving, and false switches straight to the lunches list.
     */
    @Events.Callback(R.id.event_create_lunch)
    private void onCallbackCreateLunch(final EventCallback result) {
        if (result.isStarted()) {
            showProgress(PROGRESS_CREATE_LUNCH);
            setEnabledViews(false);
        } else if (result.isFinished()) {
            hideProgress(PROGRESS_CREATE_LUNCH);
            setEnabledViews(true);
        } else if (result.isError()) {
            ServerErrorHandler.handleServerException(result.getError(), getActivity());
        } else if (result.isResult()) {
            Boolean friendsOnly = (Boolean) result.getResult();
            if (friendsOnly) {
                Events.create(R.id.event_get_profile).data(getUserToken()).postTo(this);
            } else {
                ((MainActivity) getActivity()).setFragmentItem(DrawerItem.MY_LUNCHES);
            }
        }
    }

    /**
     * Saves the refreshed profile and switches to the lunches list; its progress indicator is
     * keyed by the event id, so start and finish match.
     */
    @Events.Callback(R.id.event_get_profile)
    private void onCallbackGetProfile(final EventCallback result) {
        if (result.isResult()) {
            UserProfile userProfile = (UserProfile) result.getResult();
            UserPreferences.saveUserProfile(userProfile);
            ((MainActivity) getActivity()).setFragmentItem(DrawerItem.MY_LUNCHES);
        }
        if (result.isStarted()) {
            showProgress(String.valueOf(result.getId()));
        } else if (result.isFinished()) {
            hideProgress(String.valueOf(result.getId()));
        }
    }

    /**
     * Shows the invite row in place of the participants row and forces the friends-only scope,
     * regardless of the switch state.
     */
    public void setPersonalInvite(UserForMap userInvite) {
        mInvitedUser = userInvite;
        mPersonalContainer.setVisibility(View.VISIBLE);
        mFriendsView.setVisibility(View.GONE);
        mVisibilityScope = LunchVisibilityEnum.FOR_FRIENDS;
        initInviteView(userInvite);
    }

    /**
     * The invitee's name is bold while the preceding label stays plain, the reverse of the info
     * rows.
     */
    private void initInviteView(UserForMap userForMap) {
        String prefix = getString(R.string.text_create_personal_lunch);
        String fullName = prefix + " " + userForMap.getName();
        Spannable spannableString = new SpannableString(fullName);
        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), prefix.length(), fullName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mInvitedUserView.setText(spannableString);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The venue comes back under EXTRA_VENUE; a cancelled result or missing data leaves the
        // current venue untouched.
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_SELECT_PLACE == requestCode && null != data) {
            updatePlace((Venue) data.getSerializableExtra(NewLunchFragment.EXTRA_VENUE));
        } else if (Activity.RESULT_OK == resultCode && REQUEST_CODE_GET_CITY == requestCode && null != data) {
            // A chosen city replaces the current one, the search point moves to its coordinates,
            // and a new venue search replaces the current place.
            mCity = (City) data.getSerializableExtra("ChooseCityActivity.EXTRA_GET_CITY_KEY");
            defineLocationAsNearestCity();
            initFinalCityAndUpdatePlaces(mCity);
        }
    }

    /**
     * Intent extra key under which the place-selection activity's result holds the chosen venue.
     */
    public static final String EXTRA_VENUE = "NewLunchFragment.EXTRA_VENUE";

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_check, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The keyboard is hidden for any menu item, before the check item is handled.
        GeneralUtils.hideSoftKeyboard(getActivity());

        if (R.id.menu_check_id == item.getItemId()) {
            // An invalid form falls through to the superclass after validate has shown its toast.
            if (validate()) {
                uploadDataToServer();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
