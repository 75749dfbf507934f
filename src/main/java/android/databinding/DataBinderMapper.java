/*
 * Maps the app's bound layouts between their root view tags, their resource ids and their binding
 * classes. getLayoutId turns a tag such as "layout/item_drawer_header_0" into
 * R.layout.item_drawer_header. getDataBinder then uses that id to pick the binding class whose
 * bind call wraps the inflated view.
 */
package android.databinding;

import android.view.View;

import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.databinding.ActivityFriendProfileBinding;
import com.azoft.freeforlunch.databinding.ActivityUserProfileBinding;
import com.azoft.freeforlunch.databinding.FragmentFriendProfileBinding;
import com.azoft.freeforlunch.databinding.ItemDrawerHeaderBinding;

/**
 * Finds the binding class of each of the app's four bound layouts. The data-binding processor
 * writes this class in a full Android build; here it is written by hand for those layouts.
 */
class DataBinderMapper {

    static final int TARGET_MIN_SDK = 16;

    /**
     * Compares the id with each of the four layouts in turn; the id of any other layout gets null,
     * not a binding.
     */
    public ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View view, final int layoutId) {
        if (layoutId == R.layout.activity_friend_profile) {
            return ActivityFriendProfileBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.activity_user_profile) {
            return ActivityUserProfileBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.fragment_friend_profile) {
            return FragmentFriendProfileBinding.bind(view, bindingComponent);
        } else if (layoutId == R.layout.item_drawer_header) {
            return ItemDrawerHeaderBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(final DataBindingComponent bindingComponent, final View[] views, final int layoutId) {
        return null;
    }

    /**
     * A null or unknown tag gives 0, which matches no layout, so getDataBinder returns null for
     * it.
     */
    int getLayoutId(final String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_friend_profile_0":
                return R.layout.activity_friend_profile;
            case "layout/activity_user_profile_0":
                return R.layout.activity_user_profile;
            case "layout/fragment_friend_profile_0":
                return R.layout.fragment_friend_profile;
            case "layout/item_drawer_header_0":
                return R.layout.item_drawer_header;
            default:
                return 0;
        }
    }

    /**
     * Only id 3 has a name here; every other id gives null.
     */
    String convertBrIdToString(final int id) {
        return id == 3 ? "info" : null;
    }
}
