/*
 * Binds a UserForMap and a FriendProfileFragment to the views of the fragment_friend_profile
 * layout. Each setter stores its value, sets its own bit in mDirtyFlags (0x1 for the fragment, 0x2
 * for the user) and requests a rebind, and invalidateAll sets 0x4. executeBindings snapshots these
 * bits under the instance lock and updates only the views that depend on them. User-driven text,
 * visibility and the header background change on 0x2 or 0x4, and the info text built by
 * fragment.updateInfo(user) changes on any bit. The gift count text is written on 0x4 alone. The
 * static inflate and bind methods create instances after checking the root view's layout tag.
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
import com.azoft.freeforlunch.data.UserForMap;
import com.azoft.freeforlunch.ui.fragments.FriendProfileFragment;

public class FragmentFriendProfileBinding extends android.databinding.ViewDataBinding  {

    /**
     * Null tells mapBindings that this layout has no included layouts to resolve.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 10 to 22 hold views reached only by id, and slots 0 to 9 hold the bound views read
        // in the constructor, giving 23 slots in total.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.c_general, 10);
        sViewsWithIds.put(R.id.ll_avatar_container_id, 11);
        sViewsWithIds.put(R.id.iv_avatar_id, 12);
        sViewsWithIds.put(R.id.b_gift, 13);
        sViewsWithIds.put(R.id.c_invite, 14);
        sViewsWithIds.put(R.id.v_separator, 15);
        sViewsWithIds.put(R.id.c_show_on_map, 16);
        sViewsWithIds.put(R.id.c_message, 17);
        sViewsWithIds.put(R.id.c_friends, 18);
        sViewsWithIds.put(R.id.iv_friends, 19);
        sViewsWithIds.put(R.id.tv_friends, 20);
        sViewsWithIds.put(R.id.c_links, 21);
        sViewsWithIds.put(R.id.ll_container_link_id, 22);
    }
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
    /**
     * Both variables start null. executeBindings turns a null fragment into null info text, and a
     * null user into null text, a zero rating and the non-VIP look.
     */
    private FriendProfileFragment mFragment;
    private UserForMap mUser;
    public final android.widget.LinearLayout llAvatarContainerId;
    public final android.widget.LinearLayout llContainerLinkId;
    private final android.widget.ScrollView scrollView;
    private final android.widget.LinearLayout cVipHeader;
    private final android.widget.TextView tvGalleryHint;
    public final android.support.v7.widget.RecyclerView rvGallery;

    public final android.widget.TextView tvCountId;
    public final android.widget.TextView tvDescriptionId;
    public final android.widget.TextView tvFriends;
    public final android.widget.TextView tvGiftId;
    public final android.widget.TextView tvInfoId;
    public final android.widget.TextView tvNameId;
    public final android.view.View vSeparator;
    /**
     * Starts at -1, so every bit is set and the first pass updates all three groups of views.
     */
    private long mDirtyFlags = -1;

    public FragmentFriendProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each cast must match the view type at its slot, or construction fails with
        // ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds);
        this.bGift = (Button) bindings[13];
        this.cFriends = (LinearLayout) bindings[18];
        this.cGeneral = (RelativeLayout) bindings[10];
        this.cInvite = (LinearLayout) bindings[14];
        this.cLinks = (LinearLayout) bindings[21];
        this.cMessage = (LinearLayout) bindings[17];
        this.cShowOnMap = (LinearLayout) bindings[16];
        this.ivAvatarId = (ImageView) bindings[12];
        this.ivFriends = (ImageView) bindings[19];
        this.ivPhotoId = (ImageView) bindings[1];
        // Bound views get a null tag, while the text views get a font-name string resource
        // instead. Views reached only by id, such as bGift, keep their tags.
        this.ivPhotoId.setTag(null);
        this.llAvatarContainerId = (LinearLayout) bindings[11];
        this.llContainerLinkId = (LinearLayout) bindings[22];
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.cVipHeader = (LinearLayout) bindings[2];
        this.cVipHeader.setTag(null);
        this.tvGalleryHint = (TextView) bindings[8];
        this.tvGalleryHint.setTag(null);
        this.rvGallery = (RecyclerView) bindings[9];
        this.rvGallery.setTag(null);
        this.tvCountId = (TextView) bindings[6];
        this.tvCountId.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvDescriptionId = (TextView) bindings[5];
        this.tvDescriptionId.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvFriends = (TextView) bindings[20];
        this.tvGiftId = (TextView) bindings[7];
        this.tvGiftId.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvInfoId = (TextView) bindings[4];
        this.tvInfoId.setTag(root.getResources().getString(R.string.fonts_roboto_light));
        this.tvNameId = (TextView) bindings[3];
        this.tvNameId.setTag(root.getResources().getString(R.string.fonts_roboto_regular));
        this.vSeparator = (View) bindings[15];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x4 alone. Nothing is skipped, because 0x4 lies
                // inside both the 0x6 and 0x7 masks and is the only bit that rewrites tvGiftId.
                mDirtyFlags = 0x4L;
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
            // Id 2 selects the fragment and id 4 the user, matching the ids each setter passes to
            // notifyPropertyChanged. Other ids return false, and a value of the wrong type fails
            // its cast.
            if (2 == variableId) {
                setFragment((FriendProfileFragment) variable);
            }
            else if (4 == variableId) {
                setUser((UserForMap) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setFragment(FriendProfileFragment Fragment) {
        // Only the info text depends on the fragment, so bit 0x1 is tested only through the 0x7
        // mask.
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public FriendProfileFragment getFragment() {
        return mFragment;
    }
    public void setUser(UserForMap User) {
        // Bit 0x2 refreshes every user-driven view and also the info text, since updateInfo takes
        // the user.
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    public UserForMap getUser() {
        return mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false, because no fields are observed. Changes inside the user object are
        // not shown until setUser or invalidateAll is called again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshots and clears the flags under the lock, so changes that arrive during this pass
        // set fresh bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String fragmentUpdateInfoUser = null;
        int userIsGalleryEmptyViewVISIBLEViewGONE = 0;
        java.lang.String userName = null;
        boolean userIsGalleryEmpty = false;
        com.azoft.freeforlunch.ui.fragments.FriendProfileFragment fragment = mFragment;
        java.lang.String userRatingJavaLangString = null;
        boolean userIsVip = false;
        com.azoft.freeforlunch.data.UserForMap user = mUser;
        Drawable userIsVipHeaderBackground = null;
        int userRating = 0;
        int userIsVipViewVISIBLEViewGONE = 0;
        java.lang.String userDescription = null;

        // Recomputed on any bit because the value reads both variables. For example, setting only
        // a new user (0x2) still calls updateInfo again.
        if ((dirtyFlags & 0x7L) != 0) {
                // updateInfo is called even when user is null. Only a null fragment skips it,
                // which leaves the info text null.
                if (fragment != null) {
                    // read fragment.updateInfo(user)
                    fragmentUpdateInfoUser = fragment.updateInfo(user);
                }
        }
        // The 0x6 mask means a new user or a full invalidation, so a change to the fragment alone
        // skips this block.
        if ((dirtyFlags & 0x6L) != 0) {

                // For a null user the defaults stay: null name and description, false flags and a
                // rating of 0.
                if (user != null) {
                    // read user.name
                    userName = user.getName();
                    // read user.isGalleryEmpty
                    userIsGalleryEmpty = user.isGalleryEmpty();
                    // read user.isVip
                    userIsVip = user.isVip();
                    // read user.rating
                    userRating = user.getRating();
                    // read user.description
                    userDescription = user.getDescription();
                }


                // The bits set here live only in the local copy and do not change mDirtyFlags.
                if((dirtyFlags & 0x6L) != 0) {
                    if(userIsGalleryEmpty) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                if((dirtyFlags & 0x6L) != 0) {
                    if(userIsVip) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                }

                    // read user.isGalleryEmpty ? View.VISIBLE : View.GONE
                    userIsGalleryEmptyViewVISIBLEViewGONE = userIsGalleryEmpty ? android.view.View.VISIBLE : android.view.View.GONE;
                // VIP users get bg_vip_menu_header behind cVipHeader and all others get
                // bg_primary_color. Both are loaded through cVipHeader itself.
                if(userIsVip) {
                        // read @drawable/bg_vip_menu_header
                        userIsVipHeaderBackground = DynamicUtil.getDrawableFromResource(cVipHeader, R.drawable.bg_vip_menu_header);
                }
                else {
                        // read @drawable/bg_primary_color
                        userIsVipHeaderBackground = DynamicUtil.getDrawableFromResource(cVipHeader, R.drawable.bg_primary_color);
                }

                    // read user.isVip ? View.VISIBLE : View.GONE
                    userIsVipViewVISIBLEViewGONE = userIsVip ? android.view.View.VISIBLE : android.view.View.GONE;
                    // read String.valueOf(user.rating)
                    userRatingJavaLangString = java.lang.String.valueOf(userRating);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // ivPhotoId is shown only for VIP users, so it is GONE when no user is set.
            this.ivPhotoId.setVisibility(userIsVipViewVISIBLEViewGONE);
            ViewBindingAdapter.setBackground(this.cVipHeader, userIsVipHeaderBackground);
            // The hint is visible only when the gallery is empty, and the list only when it has
            // photos.
            this.tvGalleryHint.setVisibility(userIsGalleryEmptyViewVISIBLEViewGONE);
            // The null check matters here. With a null user, userIsGalleryEmpty is still false, so
            // the list would otherwise appear; with the check, both the hint and the list are
            // GONE. A user with photos gives a GONE hint and a VISIBLE list.
            this.rvGallery.setVisibility((user != null && !userIsGalleryEmpty) ? android.view.View.VISIBLE : android.view.View.GONE);
            // The rating goes through String.valueOf, so 7 becomes "7" and a null user gives "0".
            TextViewBindingAdapter.setText(this.tvCountId, userRatingJavaLangString);
            TextViewBindingAdapter.setText(this.tvDescriptionId, userDescription);
            TextViewBindingAdapter.setText(this.tvNameId, userName);
        }
        // Only a full invalidation, including the first pass, writes tvGiftId, and it always
        // writes "0". Neither setter changes this text.
        if ((dirtyFlags & 0x4L) != 0) {
            TextViewBindingAdapter.setText(this.tvGiftId, java.lang.String.valueOf(0));
        }
        // Runs for any set bit, so the info text follows every change to either variable.
        if ((dirtyFlags & 0x7L) != 0) {
            TextViewBindingAdapter.setText(this.tvInfoId, fragmentUpdateInfoUser);
        }
    }

    public static FragmentFriendProfileBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Uses the given component and lets DataBindingUtil handle attaching to root when attachToRoot
     * is true.
     */
    public static FragmentFriendProfileBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentFriendProfileBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_friend_profile, root, attachToRoot, bindingComponent);
    }
    public static FragmentFriendProfileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentFriendProfileBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the tag check there applies to
        // the new root.
        return bind(inflater.inflate(R.layout.fragment_friend_profile, null, false), bindingComponent);
    }
    public static FragmentFriendProfileBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentFriendProfileBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag string. Any other tag, or none, causes a
        // RuntimeException that reports the tag it found.
        if (!"layout/fragment_friend_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentFriendProfileBinding(bindingComponent, view);
    }
}
