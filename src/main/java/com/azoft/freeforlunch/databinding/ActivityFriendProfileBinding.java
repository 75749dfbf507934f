/*
 * Binds a FriendProfileActivity and a UserForMap to the views of the activity_friend_profile
 * layout. The constructor finds 25 views, keeps them in fields and marks every input dirty. The
 * two setters record which input changed as a bit in mDirtyFlags and request a rebind.
 * executeBindings takes and clears that mask under the object lock, reads only the inputs whose
 * bits are set, and turns their values into visibility constants, drawables and strings. It then
 * writes only the views that depend on those inputs. Callers obtain an instance through the static
 * inflate and bind methods.
 */
package com.azoft.freeforlunch.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.azoft.freeforlunch.R;

public class ActivityFriendProfileBinding extends ViewDataBinding  {

    /**
     * Null means this layout pulls in no included layouts that need their own bindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of views that have no bound expressions to their slots in the bindings array,
     * so mapBindings can still find them and expose them as fields.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 17 to 24 follow the expression-bound views, which take slots 0 to 16.
        sViewsWithIds.put(R.id.c_general, 17);
        sViewsWithIds.put(R.id.iv_avatar_id, 18);
        sViewsWithIds.put(R.id.c_message, 19);
        sViewsWithIds.put(R.id.c_friends, 20);
        sViewsWithIds.put(R.id.iv_friends, 21);
        sViewsWithIds.put(R.id.tv_friends, 22);
        sViewsWithIds.put(R.id.c_links, 23);
        sViewsWithIds.put(R.id.ll_container_link_id, 24);
    }
    // views
    public final android.widget.Button bGift;
    public final android.widget.LinearLayout cFriends;
    public final android.widget.RelativeLayout cGeneral;
    public final android.widget.LinearLayout cInvite;
    public final android.widget.LinearLayout cLinks;
    public final android.widget.LinearLayout cMessage;
    public final android.widget.LinearLayout cShowOnMap;
    public final android.widget.ImageView ivAvatarId;
    public final android.widget.ImageView ivFriends;
    public final android.widget.ImageView ivPhotoId;
    public final android.widget.LinearLayout llAvatarContainerId;
    public final android.widget.LinearLayout llContainerLinkId;
    // variables
    private com.azoft.freeforlunch.ui.activities.FriendProfileActivity mActivity;
    private com.azoft.freeforlunch.data.UserForMap mUser;

    private final android.widget.LinearLayout mboundView0;
    private final android.widget.TextView mboundView11;
    private final android.view.View mboundView14;
    private final android.view.View mboundView16;
    private final android.widget.TextView mboundView9;
    public final android.support.v7.widget.RecyclerView rvGallery;
    public final android.support.v7.widget.RecyclerView rvGifts;
    public final android.widget.TextView tvCountId;
    public final android.widget.TextView tvDescriptionId;
    public final android.widget.TextView tvFriends;
    public final android.widget.TextView tvGiftId;
    public final android.widget.TextView tvInfoId;
    public final android.widget.TextView tvNameId;
    // End view holder fields
    private long mDirtyFlags = -1;

    public ActivityFriendProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The count of 25 must match the highest slot used (24) plus one. Each cast below depends
        // on the view type at that slot in the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds);
        this.bGift = (android.widget.Button) bindings[8];
        // A view that gets bound values has its tag cleared here, so the tag left by the layout is
        // not seen later as this view's own tag.
        this.bGift.setTag(null);
        this.cFriends = (android.widget.LinearLayout) bindings[20];
        this.cGeneral = (android.widget.RelativeLayout) bindings[17];
        this.cInvite = (android.widget.LinearLayout) bindings[13];
        this.cInvite.setTag(null);
        this.cLinks = (android.widget.LinearLayout) bindings[23];
        this.cMessage = (android.widget.LinearLayout) bindings[19];
        this.cShowOnMap = (android.widget.LinearLayout) bindings[15];
        this.cShowOnMap.setTag(null);
        this.ivAvatarId = (android.widget.ImageView) bindings[18];
        this.ivFriends = (android.widget.ImageView) bindings[21];
        this.ivPhotoId = (android.widget.ImageView) bindings[1];
        this.ivPhotoId.setTag(null);
        this.llAvatarContainerId = (android.widget.LinearLayout) bindings[2];
        this.llAvatarContainerId.setTag(null);
        this.llContainerLinkId = (android.widget.LinearLayout) bindings[24];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView14 = (android.view.View) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView16 = (android.view.View) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.rvGallery = (android.support.v7.widget.RecyclerView) bindings[10];
        this.rvGallery.setTag(null);
        this.rvGifts = (android.support.v7.widget.RecyclerView) bindings[12];
        this.rvGifts.setTag(null);
        this.tvCountId = (android.widget.TextView) bindings[6];
        // These text views get the value of a string resource as their tag. The binding itself
        // never reads these tags again.
        this.tvCountId.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvDescriptionId = (android.widget.TextView) bindings[5];
        this.tvDescriptionId.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvFriends = (android.widget.TextView) bindings[22];
        this.tvGiftId = (android.widget.TextView) bindings[7];
        this.tvGiftId.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvInfoId = (android.widget.TextView) bindings[4];
        this.tvInfoId.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvNameId = (android.widget.TextView) bindings[3];
        this.tvNameId.setTag(root.getResources().getString(R.string.fonts_roboto_regular));
        // The root must be tagged before invalidateAll, so the first binding pass can find this
        // binding from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 instead of OR-ing clears any separate activity or user bits. That
                // is enough because 0x4 falls inside every mask that executeBindings checks.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The check runs inside the lock so it sees any bits that a setter on another thread
            // has just set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            // Variable id 1 is the activity and id 4 the user. Any other id leaves the state alone
            // and returns false, so the caller can tell the variable is not part of this layout.
            if (1 == variableId) {
                setActivity((com.azoft.freeforlunch.ui.activities.FriendProfileActivity) variable);
            }
            else if (4 == variableId) {
                setUser((com.azoft.freeforlunch.data.UserForMap) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setActivity(com.azoft.freeforlunch.ui.activities.FriendProfileActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // The bit is set under the lock before the rebind request, so the next executeBindings
            // is sure to see the activity as changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public com.azoft.freeforlunch.ui.activities.FriendProfileActivity getActivity() {
        return mActivity;
    }
    /**
     * Setting the user marks only bit 0x2. The activity-driven background is left alone, but
     * tvInfoId is refreshed because its text depends on both inputs.
     */
    public void setUser(com.azoft.freeforlunch.data.UserForMap User) {
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public com.azoft.freeforlunch.data.UserForMap getUser() {
        return mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No input is an observable, so a change inside the user or the activity never triggers a
        // rebind. Only the setters or invalidateAll do.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared as one step under the lock. A setter that runs during the
        // pass sets fresh bits, and those lead to another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int userIsGalleryEmptyViewGoneViewVisible = 0;
        android.graphics.drawable.Drawable activityUserIsVipBgVipMenuHeaderDrawableBgTransparentColor = null;
        boolean activityUserIsVip = false;
        int userIsEmptyDescriptionViewGoneViewVisible = 0;
        android.graphics.drawable.Drawable userIsVipBgTransparentColorDrawableBgTransparentHalfColor = null;
        java.lang.String userGetName = null;
        android.graphics.drawable.Drawable userIsVipBtnGoldDrawableBtnGreen = null;
        int userVisibilityOnViewVisibleViewGone = 0;
        int userInvitationViewVisibleViewGone = 0;
        java.lang.String stringFormatStringValueUserGetN = null;
        int userIsVipViewGoneViewVisible = 0;
        // Both inputs are read once into locals, so a setter running during the pass cannot switch
        // objects halfway through.
        com.azoft.freeforlunch.ui.activities.FriendProfileActivity activity = mActivity;
        int userIsNoneGiftsViewGoneViewVisible = 0;
        boolean userIsNoneGifts = false;
        boolean userIsGalleryEmpty = false;
        java.lang.String stringValueOfUserGetRating = null;
        int userGetGiftsCount = 0;
        boolean userVisibilityOn = false;
        boolean userIsVip = false;
        com.azoft.freeforlunch.data.UserForMap user = mUser;
        java.lang.String stringValueOfUserGetGiftsCount = null;
        boolean userInvitation = false;
        int userGetRating = 0;
        boolean userIsEmptyDescription = false;
        java.lang.String userGetDescription = null;

        // 0x7 is true if any input changed. For example, after only setUser the mask is 0x2: the
        // 0x6 branch runs, the 0x5 branch is skipped, and updateInfo still runs.
        if ((dirtyFlags & 0x7L) != 0) {

            // 0x5 covers an activity change or a full refresh. These are the only cases where the
            // activity's VIP flag and the root background need recomputing.
            if ((dirtyFlags & 0x5L) != 0) {

                    // With no activity, activityUserIsVip stays false, so the root gets
                    // bg_transparent_color.
                    if (activity != null) {
                        // read activity.isUserVip()
                        activityUserIsVip = activity.isUserVip();
                    }
                if((dirtyFlags & 0x5L) != 0) {
                    if(activityUserIsVip) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }

                    // read activity.isUserVip() ? @drawable/bg_vip_menu_header : @drawable/bg_transparent_color
                    activityUserIsVipBgVipMenuHeaderDrawableBgTransparentColor = activityUserIsVip ? android.databinding.DynamicUtil.getDrawableFromResource(mboundView0, R.drawable.bg_vip_menu_header) : android.databinding.DynamicUtil.getDrawableFromResource(mboundView0, R.drawable.bg_transparent_color);
            }
            // 0x6 covers a user change or a full refresh. It guards every value read from the
            // user.
            if ((dirtyFlags & 0x6L) != 0) {

                    // With a null user, every flag stays false and every count stays 0. The
                    // gallery, gifts, description and photo are then shown, the invite and map
                    // rows are hidden, the gift button gets btn_green, and both counters read "0".
                    if (user != null) {
                        // read user.getName()
                        userGetName = user.getName();
                        // read user.isNoneGifts()
                        userIsNoneGifts = user.isNoneGifts();
                        // read user.isGalleryEmpty()
                        userIsGalleryEmpty = user.isGalleryEmpty();
                        // read user.getGiftsCount()
                        userGetGiftsCount = user.getGiftsCount();
                        // read user.isUserVisibleOnMap()
                        userVisibilityOn = user.isUserVisibleOnMap();
                        // read user.isVip()
                        userIsVip = user.isVip();
                        // read user.isInvitation()
                        userInvitation = user.isInvitation();
                        // read user.getRating()
                        userGetRating = user.getRating();
                        // read user.isEmptyDescription()
                        userIsEmptyDescription = user.isEmptyDescription();
                        // read user.getDescription()
                        userGetDescription = user.getDescription();
                    }
                if((dirtyFlags & 0x6L) != 0) {
                    if(userIsNoneGifts) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }
                if((dirtyFlags & 0x6L) != 0) {
                    if(userIsGalleryEmpty) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                if((dirtyFlags & 0x6L) != 0) {
                    if(userVisibilityOn) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                if((dirtyFlags & 0x6L) != 0) {
                    if(userIsVip) {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x20000L;
                    }
                }
                if((dirtyFlags & 0x6L) != 0) {
                    if(userInvitation) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                if((dirtyFlags & 0x6L) != 0) {
                    if(userIsEmptyDescription) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }

                    // read user.isNoneGifts() ? View.GONE : View.VISIBLE
                    userIsNoneGiftsViewGoneViewVisible = userIsNoneGifts ? View.GONE : View.VISIBLE;
                    // read user.isGalleryEmpty() ? View.GONE : View.VISIBLE
                    userIsGalleryEmptyViewGoneViewVisible = userIsGalleryEmpty ? View.GONE : View.VISIBLE;
                    // read String.valueOf(user.getGiftsCount())
                    stringValueOfUserGetGiftsCount = String.valueOf(userGetGiftsCount);
                    // read user.isUserVisibleOnMap() ? View.VISIBLE : View.GONE
                    userVisibilityOnViewVisibleViewGone = userVisibilityOn ? View.VISIBLE : View.GONE;
                    // read user.isVip() ? @drawable/bg_transparent_color : @drawable/bg_transparent_half_color
                    userIsVipBgTransparentColorDrawableBgTransparentHalfColor = userIsVip ? android.databinding.DynamicUtil.getDrawableFromResource(llAvatarContainerId, R.drawable.bg_transparent_color) : android.databinding.DynamicUtil.getDrawableFromResource(llAvatarContainerId, R.drawable.bg_transparent_half_color);
                    // read user.isVip() ? @drawable/btn_gold : @drawable/btn_green
                    userIsVipBtnGoldDrawableBtnGreen = userIsVip ? android.databinding.DynamicUtil.getDrawableFromResource(bGift, R.drawable.btn_gold) : android.databinding.DynamicUtil.getDrawableFromResource(bGift, R.drawable.btn_green);
                    // read user.isVip() ? View.GONE : View.VISIBLE
                    userIsVipViewGoneViewVisible = userIsVip ? View.GONE : View.VISIBLE;
                    // read user.isInvitation() ? View.VISIBLE : View.GONE
                    userInvitationViewVisibleViewGone = userInvitation ? View.VISIBLE : View.GONE;
                    // read String.valueOf(user.getRating())
                    stringValueOfUserGetRating = String.valueOf(userGetRating);
                    // read user.isEmptyDescription() ? View.GONE : View.VISIBLE
                    userIsEmptyDescriptionViewGoneViewVisible = userIsEmptyDescription ? View.GONE : View.VISIBLE;
            }
                // The info text depends on both the activity and the user. It is recomputed on any
                // change and is passed a user that may be null. With no activity it stays null, so
                // tvInfoId's text is cleared.
                if (activity != null) {
                    // read activity.updateInfo(user)
                    stringFormatStringValueUserGetN = activity.updateInfo(user);
                }
        }
        // The header view and its separator view share one visibility value (the invite pair and
        // the map pair alike), so each is shown or hidden with its group.
        if ((dirtyFlags & 0x6L) != 0) {

                android.databinding.adapters.ViewBindingAdapter.setBackground(this.bGift, userIsVipBtnGoldDrawableBtnGreen);
                this.cInvite.setVisibility(userInvitationViewVisibleViewGone);
                this.cShowOnMap.setVisibility(userVisibilityOnViewVisibleViewGone);
                // A VIP user hides the photo view and gives the avatar container the fully
                // transparent background instead of the half-transparent one.
                this.ivPhotoId.setVisibility(userIsVipViewGoneViewVisible);
                android.databinding.adapters.ViewBindingAdapter.setBackground(this.llAvatarContainerId, userIsVipBgTransparentColorDrawableBgTransparentHalfColor);
                this.mboundView11.setVisibility(userIsNoneGiftsViewGoneViewVisible);
                this.mboundView14.setVisibility(userInvitationViewVisibleViewGone);
                this.mboundView16.setVisibility(userVisibilityOnViewVisibleViewGone);
                this.mboundView9.setVisibility(userIsGalleryEmptyViewGoneViewVisible);
                this.rvGallery.setVisibility(userIsGalleryEmptyViewGoneViewVisible);
                this.rvGifts.setVisibility(userIsNoneGiftsViewGoneViewVisible);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.tvCountId, stringValueOfUserGetRating);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.tvDescriptionId, userGetDescription);
                this.tvDescriptionId.setVisibility(userIsEmptyDescriptionViewGoneViewVisible);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.tvGiftId, stringValueOfUserGetGiftsCount);
                android.databinding.adapters.TextViewBindingAdapter.setText(this.tvNameId, userGetName);
        }
        // The root background is written only when the activity changed or on a full refresh. A
        // user-only change keeps the previous drawable.
        if ((dirtyFlags & 0x5L) != 0) {

                android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, activityUserIsVipBgVipMenuHeaderDrawableBgTransparentColor);
        }
        // This uses the widest mask, so tvInfoId is written on any change. That matches the guard
        // above it where updateInfo is called.
        if ((dirtyFlags & 0x7L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.tvInfoId, stringFormatStringValueUserGetN);
        }
    }
    public static ActivityFriendProfileBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component set on DataBindingUtil.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityFriendProfileBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ActivityFriendProfileBinding)android.databinding.DataBindingUtil.inflate(inflater, com.azoft.freeforlunch.R.layout.activity_friend_profile, root, attachToRoot, bindingComponent);
    }
    public static ActivityFriendProfileBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityFriendProfileBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // The layout is inflated with no parent and then passed through bind, so the same tag
        // check applies.
        return bind(inflater.inflate(com.azoft.freeforlunch.R.layout.activity_friend_profile, null, false), bindingComponent);
    }
    public static ActivityFriendProfileBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityFriendProfileBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a view inflated from activity_friend_profile has this tag. Any other view fails
        // here with a RuntimeException before any cast can fail.
        if (!"layout/activity_friend_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityFriendProfileBinding(bindingComponent, view);
    }
}
