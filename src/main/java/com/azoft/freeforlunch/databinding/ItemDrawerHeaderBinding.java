/*
 * Binds a ProfileInfo to the item_drawer_header layout by looking its views up once, then writing
 * the profile's name, counters, rating, gifts and VIP look into them on each rebind. Callers get
 * an instance from inflate or bind, pass a profile through setInfo or setVariable, and the
 * framework later runs executeBindings. The pendingFlags mask, guarded by this object's lock,
 * carries what changed from the setters to that rebind. executeBindings takes and clears the mask,
 * and it writes to the views only if bit 1 (new profile) or bit 2 (full invalidate) was set.
 */
package com.azoft.freeforlunch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.ProfileInfo;
import com.azoft.freeforlunch.utils.BinderUtils;

public class ItemDrawerHeaderBinding extends ViewDataBinding {
    /**
     * No included sub-layouts, so mapBindings gets null for them.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    /**
     * Maps view ids to slot indexes 12 to 16 of the bindings array, so these views are found by id
     * rather than by binding tag.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.c_profile, 12);
        VIEWS_WITH_IDS.put(R.id.iv_avatar, 13);
        VIEWS_WITH_IDS.put(R.id.c_friends, 14);
        VIEWS_WITH_IDS.put(R.id.c_created, 15);
        VIEWS_WITH_IDS.put(R.id.c_successful, 16);
    }

    public final LinearLayout cCreated;
    public final LinearLayout cFriends;
    public final LinearLayout cHeader;
    public final LinearLayout cProfile;
    public final LinearLayout cSuccessful;
    public final ImageView ivAvatar;
    private final ImageView ivRatingStar;
    private final ImageView ivTint;
    public final TextView tvCreated;
    public final TextView tvCreatedCount;
    public final TextView tvFriends;
    public final TextView tvFriendsCount;
    public final TextView tvGifts;
    public final TextView tvName;
    public final TextView tvRating;
    public final TextView tvSuccessful;
    public final TextView tvSuccessfulCount;
    /**
     * Starting at -1 sets every bit; the constructor's invalidateAll then replaces the value with
     * 2.
     */
    private long pendingFlags = -1;
    /**
     * May be null, in which case executeBindings shows defaults and placeholders.
     */
    private ProfileInfo profileInfo;

    public ItemDrawerHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // Seventeen slots, indexes 0 to 16. Each cast below relies on its index naming a view of
        // exactly that type in the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 17, INCLUDES, VIEWS_WITH_IDS);
        // views
        this.cCreated = (LinearLayout) bindings[15];
        this.cFriends = (LinearLayout) bindings[14];
        this.cHeader = (LinearLayout) bindings[0];
        // The binding tag has served its purpose after mapBindings, so it is cleared here.
        this.cHeader.setTag(null);
        this.cProfile = (LinearLayout) bindings[12];
        this.cSuccessful = (LinearLayout) bindings[16];
        this.ivAvatar = (ImageView) bindings[13];
        this.ivRatingStar = (ImageView) bindings[2];
        this.ivRatingStar.setTag(null);
        this.ivTint = (ImageView) bindings[4];
        this.ivTint.setTag(null);
        this.tvCreated = (TextView) bindings[9];
        // The tag is overwritten with a font name string. Labels get the light font, while the
        // name and the count fields get the regular one.
        this.tvCreated.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvCreatedCount = (TextView) bindings[8];
        this.tvCreatedCount.setTag(root.getResources().getString(R.string.fonts_roboto_regular));
        this.tvFriends = (TextView) bindings[7];
        this.tvFriends.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvFriendsCount = (TextView) bindings[6];
        this.tvFriendsCount.setTag(root.getResources().getString(R.string.fonts_roboto_regular));
        this.tvGifts = (TextView) bindings[5];
        this.tvGifts.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvName = (TextView) bindings[1];
        this.tvName.setTag(root.getResources().getString(R.string.fonts_roboto_regular));
        this.tvRating = (TextView) bindings[3];
        this.tvRating.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvSuccessful = (TextView) bindings[11];
        this.tvSuccessful.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvSuccessfulCount = (TextView) bindings[10];
        this.tvSuccessfulCount.setTag(root.getResources().getString(R.string.fonts_roboto_regular));

        // setRootTag stores this binding on the root view. The following invalidateAll schedules a
        // first bind, so the header shows placeholders and the non-VIP styling before any profile
        // is set.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so earlier bits are replaced. That loses nothing, because
            // executeBindings treats bit 1 and bit 2 alike.
            pendingFlags = 2;
        }
        requestRebind();
    }

    /**
     * True from construction until the first executeBindings, and again after every setInfo until
     * the next one.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            return pendingFlags != 0;
        }
    }

    /**
     * Only id 3 is handled; any other id returns false so the caller knows the variable was not
     * taken. Passing a non-ProfileInfo object for id 3 makes the cast throw ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 3:
                setInfo((ProfileInfo) variable);
                return true;
        }
        return false;
    }

    /**
     * Accepts null. Sets bit 1, notifies listeners of property 3, then asks for a rebind, which
     * applies the change later rather than in this call.
     */
    public void setInfo(ProfileInfo Info) {
        this.profileInfo = Info;
        synchronized (this) {
            pendingFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public ProfileInfo getInfo() {
        return this.profileInfo;
    }

    /**
     * No observable fields are registered, so a field change never triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and reset happen under one lock. A setInfo that runs during this pass sets its
        // bit again and gets its own rebind, so it is not wiped out.
        synchronized (this) {
            dirtyFlags = pendingFlags;
            pendingFlags = 0;
        }
        long ownerEventsCount = 0;
        int rating = 0;
        boolean nameNull = false;
        java.lang.String createdCountStr = null;
        java.lang.String name = null;
        long participantEventsCount = 0;
        java.lang.String gifts = null;
        java.lang.String friendsCountStr = null;
        // Reads the field once, so the whole pass works from one profile even if setInfo replaces
        // it meanwhile.
        com.azoft.freeforlunch.data.ProfileInfo info = profileInfo;
        boolean vip = false;
        long createdEventsCount = 0;
        java.lang.String ratingStr = null;
        long friendsCount = 0;
        boolean participantCountNull = false;
        java.lang.String participantCountStr = null;
        boolean friendsCountNull = false;
        boolean createdCountNull = false;
        // text colors
        int successfulTextColor = 0;
        int createdCountColor = 0;
        int friendsTextColor = 0;
        int createdTextColor = 0;
        int successfulCountColor = 0;
        int nameTextColor = 0;
        int friendsCountColor = 0;
        int ratingTextColor = 0;
        // drawables
        Drawable ratingDrawable = null;
        Drawable headerBackground = null;
        // texts with placeholders
        java.lang.String nameText = null;
        java.lang.String createdCountText = null;
        java.lang.String friendsCountText = null;
        java.lang.String participantCountText = null;

        // Either bit 1 or bit 2 leads to the same full recomputation below.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null profile every local keeps its default: counts 0, rating 0, vip false,
            // name and gifts null.
            if (info != null) {
                // read Info.createdEventsCount
                createdEventsCount = info.getCreatedEventsCount();
                // read Info.ownerEventsCount
                ownerEventsCount = info.getOwnerEventsCount();
                // read Info.rating
                rating = info.getRating();
                // read Info.gifts
                gifts = info.getGifts();
                // read Info.friendsCount
                friendsCount = info.getFriendsCount();
                // read Info.participantEventsCount
                participantEventsCount = info.getParticipantEventsCount();
                // read Info.name
                name = info.getName();
                // read Info.vip
                vip = info.isVip();
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (vip) {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x2000L;
                    dirtyFlags |= 0x20000L;
                    dirtyFlags |= 0x80000L;
                    dirtyFlags |= 0x200000L;
                    dirtyFlags |= 0x800000L;
                    dirtyFlags |= 0x8000000L;
                } else {
                    dirtyFlags |= 0x4L;
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
                    dirtyFlags |= 0x10000L;
                    dirtyFlags |= 0x40000L;
                    dirtyFlags |= 0x100000L;
                    dirtyFlags |= 0x400000L;
                    dirtyFlags |= 0x4000000L;
                }
            }
            // Counts become decimal strings; for example, createdEventsCount 7 gives "7", and
            // rating 4 gives "4".
            createdCountStr = String.valueOf(createdEventsCount);
            ratingStr = String.valueOf(rating);
            friendsCountStr = String.valueOf(friendsCount);
            // successful events are participant plus owner events
            long participantCount = participantEventsCount + ownerEventsCount;
            // Decides below whether tvName gets the placeholder string or the profile's name.
            nameNull = name == null;

            // VIP profiles get white text, gold counters and the VIP header
            successfulTextColor = vip
                    ? DynamicUtil.getColorFromResource(tvSuccessful, R.color.text_color_white)
                    : DynamicUtil.getColorFromResource(tvSuccessful, R.color.text_color_gray);
            friendsTextColor = vip
                    ? DynamicUtil.getColorFromResource(tvFriends, R.color.text_color_white)
                    : DynamicUtil.getColorFromResource(tvFriends, R.color.text_color_gray);
            createdTextColor = vip
                    ? DynamicUtil.getColorFromResource(tvCreated, R.color.text_color_white)
                    : DynamicUtil.getColorFromResource(tvCreated, R.color.text_color_gray);
            successfulCountColor = vip
                    ? DynamicUtil.getColorFromResource(tvSuccessfulCount, R.color.bg_gold)
                    : DynamicUtil.getColorFromResource(tvSuccessfulCount, R.color.free4lunchColorPrimary);
            ratingTextColor = vip
                    ? DynamicUtil.getColorFromResource(tvRating, R.color.text_color_white)
                    : DynamicUtil.getColorFromResource(tvRating, R.color.text_color_gray);
            // The rating icon follows the same VIP switch as the colours: the star drawable for
            // VIP, the gray rating drawable otherwise. Each resource is resolved through the view
            // that will display it.
            ratingDrawable = vip
                    ? DynamicUtil.getDrawableFromResource(ivRatingStar, R.drawable.ic_star)
                    : DynamicUtil.getDrawableFromResource(ivRatingStar, R.drawable.ic_gray_rating);
            nameTextColor = vip
                    ? DynamicUtil.getColorFromResource(tvName, R.color.text_color_white)
                    : DynamicUtil.getColorFromResource(tvName, R.color.text_color_gray);
            createdCountColor = vip
                    ? DynamicUtil.getColorFromResource(tvCreatedCount, R.color.bg_gold)
                    : DynamicUtil.getColorFromResource(tvCreatedCount, R.color.free4lunchColorPrimary);
            // The whole header's background switches between the VIP drawable and the light gray
            // one, so a non-VIP or null profile always gets the gray background.
            headerBackground = vip
                    ? DynamicUtil.getDrawableFromResource(cHeader, R.drawable.bg_vip_menu_header)
                    : DynamicUtil.getDrawableFromResource(cHeader, R.drawable.bg_light_gray_color);
            friendsCountColor = vip
                    ? DynamicUtil.getColorFromResource(tvFriendsCount, R.color.bg_gold)
                    : DynamicUtil.getColorFromResource(tvFriendsCount, R.color.free4lunchColorPrimary);

            if ((dirtyFlags & 0x3L) != 0) {
                if (nameNull) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }
            createdCountNull = createdCountStr == null;
            friendsCountNull = friendsCountStr == null;
            participantCountStr = String.valueOf(participantCount);
            if ((dirtyFlags & 0x3L) != 0) {
                if (createdCountNull) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (friendsCountNull) {
                    dirtyFlags |= 0x2000000L;
                } else {
                    dirtyFlags |= 0x1000000L;
                }
            }
            participantCountNull = participantCountStr == null;
            if ((dirtyFlags & 0x3L) != 0) {
                if (participantCountNull) {
                    dirtyFlags |= 0x20000000L;
                } else {
                    dirtyFlags |= 0x10000000L;
                }
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // A null name, including the null-profile case, shows the
            // drawer_header_name_placeholder resource instead.
            nameText = nameNull ?
                    tvName.getResources().getString(R.string.drawer_header_name_placeholder) :
                    name;

            createdCountText = createdCountNull ?
                    tvCreatedCount.getResources().getString(R.string.drawer_header_count_placeholder) :
                    createdCountStr;

            friendsCountText = friendsCountNull ?
                    tvFriendsCount.getResources().getString(R.string.drawer_header_count_placeholder) :
                    friendsCountStr;

            participantCountText = participantCountNull ?
                    tvSuccessfulCount.getResources().getString(R.string.drawer_header_count_placeholder) :
                    participantCountStr;
        }
        // Every view is written in one block, whichever of the two bits caused the rebind. This
        // means a new profile always refreshes all texts, colours and drawables together.
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBindingAdapter.setBackground(this.cHeader, headerBackground);
            ImageViewBindingAdapter.setImageDrawable(this.ivRatingStar, ratingDrawable);
            // The tint helper gets the whole profile, which may be null, rather than a single
            // derived value.
            BinderUtils.setTintColor(this.ivTint, info);
            this.tvCreated.setTextColor(createdTextColor);
            TextViewBindingAdapter.setText(this.tvCreatedCount, createdCountText);
            this.tvCreatedCount.setTextColor(createdCountColor);
            this.tvFriends.setTextColor(friendsTextColor);
            TextViewBindingAdapter.setText(this.tvFriendsCount, friendsCountText);
            this.tvFriendsCount.setTextColor(friendsCountColor);
            // gifts stays null when there is no profile, and that null is passed straight to the
            // adapter.
            TextViewBindingAdapter.setText(this.tvGifts, gifts);
            // The gifts text colour comes from the shared helper using the whole profile, not from
            // the VIP switch above.
            BinderUtils.setStateColor(this.tvGifts, info);
            TextViewBindingAdapter.setText(this.tvName, nameText);
            this.tvName.setTextColor(nameTextColor);
            // The rating is shown as a plain number with no placeholder; a null profile shows "0".
            TextViewBindingAdapter.setText(this.tvRating, ratingStr);
            this.tvRating.setTextColor(ratingTextColor);
            this.tvSuccessful.setTextColor(successfulTextColor);
            TextViewBindingAdapter.setText(this.tvSuccessfulCount, participantCountText);
            this.tvSuccessfulCount.setTextColor(successfulCountColor);
        }
    }

    /**
     * Uses the app-wide default binding component.
     */
    public static ItemDrawerHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * DataBindingUtil inflates the layout, optionally attaching it to root, and returns the
     * binding created for it; the result is cast to this class.
     */
    public static ItemDrawerHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
                                                  DataBindingComponent bindingComponent) {
        return (ItemDrawerHeaderBinding) DataBindingUtil.<ItemDrawerHeaderBinding>inflate(inflater,
                R.layout.item_drawer_header, root, attachToRoot, bindingComponent);
    }

    public static ItemDrawerHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemDrawerHeaderBinding inflate(LayoutInflater inflater,
                                                  DataBindingComponent bindingComponent) {
        // Inflates without a parent, then goes through bind, so the root tag check below still
        // applies.
        return bind(inflater.inflate(R.layout.item_drawer_header, null, false), bindingComponent);
    }

    /**
     * Wraps an already inflated view using the default binding component.
     */
    public static ItemDrawerHeaderBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ItemDrawerHeaderBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // The root must carry the layout's binding tag; any other tag, including null, throws, and
        // the message repeats that tag.
        if (!"layout/item_drawer_header_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // Each call builds a new binding over the given view, re-running the view lookup and
        // scheduling a fresh full bind.
        return new ItemDrawerHeaderBinding(bindingComponent, view);
    }
}
