/*
 * Binds a UserProfile to the views of the activity_user_profile layout. setUser stores the profile
 * and marks it dirty, and executeBindings later copies the profile's name, description, rating,
 * gift count and flags into text, visibility and background settings. The long bit mask
 * mDirtyFlags is guarded by the instance lock and records what changed: bit 0x1 means a new user
 * and bit 0x2 means a full invalidation. Either bit makes executeBindings refresh every bound
 * view. The static inflate and bind methods create instances from a LayoutInflater or an existing
 * view, and the constructor resolves all view references once through mapBindings.
 */
package com.azoft.freeforlunch.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.UserProfile;

public class ActivityUserProfileBinding extends android.databinding.ViewDataBinding  {

    /**
     * Null tells mapBindings that this layout has no included layouts to resolve.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps the layout ids of views without binding expressions to slots 10 to 15 of the array
        // returned by mapBindings. Slots 0 to 9 hold the bound views, which the constructor reads
        // and retags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ll_avatar_container_id, 10);
        sViewsWithIds.put(R.id.iv_avatar_id, 11);
        sViewsWithIds.put(R.id.tv_info_id, 12);
        sViewsWithIds.put(R.id.tv_gallery, 13);
        sViewsWithIds.put(R.id.c_gallery, 14);
        sViewsWithIds.put(R.id.rv_gallery, 15);
    }
    public final android.widget.Button bVip;
    public final android.widget.LinearLayout cContent;
    /**
     * Holds the current profile, which stays null until setUser is called. A null profile is bound
     * as null text, zero counts and the non-VIP look.
     */
    private UserProfile mUser;

    public final android.widget.RelativeLayout cGallery;
    public final android.widget.ImageView ivAvatarId;
    public final android.widget.LinearLayout llAvatarContainerId;
    private final android.widget.ScrollView scrollView;
    public final android.support.v7.widget.RecyclerView rvGallery;
    public final android.support.v7.widget.RecyclerView rvGifts;
    public final android.widget.TextView tvAddPhoto;
    public final android.widget.TextView tvCountId;
    public final android.widget.TextView tvDescriptionId;
    public final android.widget.TextView tvGallery;
    public final android.widget.TextView tvGiftId;
    public final android.widget.TextView tvGifts;
    public final android.widget.TextView tvInfoId;
    public final android.widget.TextView tvNameId;
    /**
     * Starts at -1 so that every bit is set and hasPendingBindings reports true before the first
     * bind. It is read and written only inside synchronized(this).
     */
    private long mDirtyFlags = -1;

    public ActivityUserProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Allocates 16 slots, one for each index read below. Each cast must match the view type at
        // its slot, or construction fails with ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.bVip = (Button) bindings[6];
        // Bound views have their tags cleared with null, while the text views get a font-name
        // string resource as their tag instead. Views reached only by id, such as cGallery, keep
        // their tags.
        this.bVip.setTag(null);
        this.cContent = (LinearLayout) bindings[0];
        this.cContent.setTag(null);
        this.cGallery = (RelativeLayout) bindings[14];
        this.ivAvatarId = (ImageView) bindings[11];
        this.llAvatarContainerId = (LinearLayout) bindings[10];
        this.scrollView = (ScrollView) bindings[1];
        this.scrollView.setTag(null);
        this.rvGallery = (RecyclerView) bindings[15];
        this.rvGifts = (RecyclerView) bindings[9];
        this.rvGifts.setTag(null);
        this.tvAddPhoto = (TextView) bindings[7];
        this.tvAddPhoto.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvCountId = (TextView) bindings[3];
        this.tvCountId.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvDescriptionId = (TextView) bindings[5];
        this.tvDescriptionId.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvGallery = (TextView) bindings[13];
        this.tvGiftId = (TextView) bindings[4];
        this.tvGiftId.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvGifts = (TextView) bindings[8];
        this.tvGifts.setTag(null);
        this.tvInfoId = (TextView) bindings[12];
        this.tvNameId = (TextView) bindings[2];
        this.tvNameId.setTag(root.getResources().getString(R.string.fonts_roboto_regular));
        // Marking everything dirty here makes the first executeBindings pass fill all views, even
        // if setUser is never called.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 bit is replaced. Nothing is lost,
                // because 0x2 alone already passes the 0x3 check in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            // Only id 4 is accepted, the same id setUser passes to notifyPropertyChanged. Any
            // other id returns false and leaves the binding unchanged, and a value of another type
            // fails the cast with ClassCastException.
            if (4 == variableId) {
                setUser((UserProfile) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setUser(UserProfile User) {
        // Stores the profile, sets bit 0x1 under the lock, notifies observers of property id 4 and
        // requests a rebind.
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public UserProfile getUser() {
        return mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false, because the constructor registers no observed fields. Changes
        // inside the profile object are therefore not shown until setUser or invalidateAll is
        // called again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the flags under the lock. A setUser that arrives during this pass
        // then sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Drawable userIsVipContentBackground = null;
        Drawable userIsVipScrollBackground = null;
        java.lang.String userName = null;
        int userIsEmptyGalleryViewVISIBLEViewGONE = 0;
        boolean userIsEmptyGallery = false;
        int userIsVipViewGONEViewVISIBLE = 0;
        int userIsNoneGiftsViewGONEViewVISIBLE = 0;
        boolean userIsNoneGifts = false;
        java.lang.String userRatingJavaLangString = null;
        int userGiftsCount = 0;
        boolean userIsVip = false;
        // Reads mUser once into a local, so every view in this pass is filled from the same
        // object.
        com.azoft.freeforlunch.data.UserProfile user = mUser;
        java.lang.String userGiftsCountJavaLangString = null;
        int userRating = 0;
        java.lang.String userDescription = null;

        // The 0x3 mask covers both a new user and a full invalidation. With neither bit set,
        // nothing is read or written.
        if ((dirtyFlags & 0x3L) != 0) {
                // When user is null, the defaults above stay: null name and description, false
                // flags and zero counts. For example, the rating text becomes "0", bVip is shown
                // and tvAddPhoto is GONE.
                if (user != null) {
                    // read user.name
                    userName = user.getName();
                    // read user.isEmptyGallery
                    userIsEmptyGallery = user.isEmptyGallery();
                    // read user.isNoneGifts
                    userIsNoneGifts = user.isNoneGifts();
                    // read user.giftsCount
                    userGiftsCount = user.getGiftsCount();
                    // read user.isVip
                    userIsVip = user.isVip();
                    // read user.rating
                    userRating = user.getRating();
                    // read user.description
                    userDescription = user.getDescription();
                }


                // These branches set one bit of each pair from 0x4 to 0x800, but only in the local
                // copy. mDirtyFlags is not touched, and the values chosen below are taken from the
                // booleans themselves.
                if((dirtyFlags & 0x3L) != 0) {
                    if(userIsEmptyGallery) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(userIsNoneGifts) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(userIsVip) {
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read user.isEmptyGallery ? View.VISIBLE : View.GONE
                    userIsEmptyGalleryViewVISIBLEViewGONE = userIsEmptyGallery ? android.view.View.VISIBLE : android.view.View.GONE;
                    // read user.isNoneGifts ? View.GONE : View.VISIBLE
                    userIsNoneGiftsViewGONEViewVISIBLE = userIsNoneGifts ? android.view.View.GONE : android.view.View.VISIBLE;
                    // read String.valueOf(user.giftsCount)
                    userGiftsCountJavaLangString = java.lang.String.valueOf(userGiftsCount);
                // A VIP user gets bg_vip_profile on cContent and bg_transparent_color on
                // scrollView. Other users get bg_primary_color and bg_transparent_half_color. Each
                // drawable is loaded through the view it will be applied to.
                if(userIsVip) {
                        // read @drawable/bg_vip_profile
                        userIsVipContentBackground = DynamicUtil.getDrawableFromResource(cContent, R.drawable.bg_vip_profile);
                }
                else {
                        // read @drawable/bg_primary_color
                        userIsVipContentBackground = DynamicUtil.getDrawableFromResource(cContent, R.drawable.bg_primary_color);
                }
                if(userIsVip) {
                        // read @drawable/bg_transparent_color
                        userIsVipScrollBackground = DynamicUtil.getDrawableFromResource(scrollView, R.drawable.bg_transparent_color);
                }
                else {
                        // read @drawable/bg_transparent_half_color
                        userIsVipScrollBackground = DynamicUtil.getDrawableFromResource(scrollView, R.drawable.bg_transparent_half_color);
                }
                    // read user.isVip ? View.GONE : View.VISIBLE
                    userIsVipViewGONEViewVISIBLE = userIsVip ? android.view.View.GONE : android.view.View.VISIBLE;
                    // read String.valueOf(user.rating)
                    userRatingJavaLangString = java.lang.String.valueOf(userRating);
        }
        // Applies all values together. rvGifts and tvGifts share one visibility value, so when
        // isNoneGifts is true both are GONE. A rating of 42 and a gift count of 3 appear as "42"
        // and "3".
        if ((dirtyFlags & 0x3L) != 0) {
            // bVip is hidden for VIP users and visible for all others, including when no user is
            // set.
            this.bVip.setVisibility(userIsVipViewGONEViewVISIBLE);
            ViewBindingAdapter.setBackground(this.cContent, userIsVipContentBackground);
            ViewBindingAdapter.setBackground(this.scrollView, userIsVipScrollBackground);
            this.rvGifts.setVisibility(userIsNoneGiftsViewGONEViewVISIBLE);
            this.tvAddPhoto.setVisibility(userIsEmptyGalleryViewVISIBLEViewGONE);
            TextViewBindingAdapter.setText(this.tvCountId, userRatingJavaLangString);
            TextViewBindingAdapter.setText(this.tvDescriptionId, userDescription);
            TextViewBindingAdapter.setText(this.tvGiftId, userGiftsCountJavaLangString);
            this.tvGifts.setVisibility(userIsNoneGiftsViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.tvNameId, userName);
        }
    }

    /**
     * Uses the default component and lets DataBindingUtil handle attaching to root when
     * attachToRoot is true.
     */
    public static ActivityUserProfileBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityUserProfileBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityUserProfileBinding) DataBindingUtil.inflate(inflater, R.layout.activity_user_profile, root, attachToRoot, bindingComponent);
    }
    public static ActivityUserProfileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates without a parent and then goes through bind, so the tag check there applies to the
     * new root.
     */
    public static ActivityUserProfileBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_user_profile, null, false), bindingComponent);
    }
    public static ActivityUserProfileBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityUserProfileBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag string. A view from another layout, or one
        // with no tag, causes a RuntimeException that reports the tag it found.
        if (!"layout/activity_user_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityUserProfileBinding(bindingComponent, view);
    }
}
