/*
 * Runs the profile-related server calls as event handlers. Each annotated method takes its payload
 * from event.getData(), builds a request, calls ServerConnector.getApi(), and usually turns the
 * response into app data through DataConverterHelper. The returned object is the handler's result.
 * The class holds no state. Profile update and profile registration share uploadPhoto, which
 * uploads photos before the profile request is sent, so a failed upload throws before any profile
 * data reaches the server.
 */
package com.azoft.freeforlunch.server;

import android.graphics.Bitmap;
import android.os.Build;

import com.azoft.events.Event;
import com.azoft.events.Events;
import com.azoft.freeforlunch.R;
import com.azoft.freeforlunch.data.PhotoInfo;
import com.azoft.freeforlunch.data.UploadResult;
import com.azoft.freeforlunch.events.DeleteGalleryPhotoEvent;
import com.azoft.freeforlunch.events.GetCounterEvent;
import com.azoft.freeforlunch.events.GetProfileByIdEvent;
import com.azoft.freeforlunch.events.SendUserLocationEvent;
import com.azoft.freeforlunch.events.SendVisibilitySettingEvent;
import com.azoft.freeforlunch.events.UpdateProfileEvent;
import com.azoft.freeforlunch.events.UploadGalleryPhotoEvent;
import com.azoft.freeforlunch.events.VerifySubscriptionEvent;
import com.azoft.freeforlunch.purchases.PurchaseManager;
import com.azoft.freeforlunch.server.requests.CreateUpdateProfileRequest;
import com.azoft.freeforlunch.server.requests.SaveDeviceInfoRequest;
import com.azoft.freeforlunch.server.requests.SendUserLocationRequest;
import com.azoft.freeforlunch.server.requests.SetVisibilitySettingsRequest;
import com.azoft.freeforlunch.server.requests.UpdateProfileRequest;
import com.azoft.freeforlunch.server.responses.BaseResponse;
import com.azoft.freeforlunch.server.responses.GetProfileInfoResponse;
import com.azoft.freeforlunch.server.responses.GetVisibilitySettingsResponse;
import com.azoft.freeforlunch.server.responses.PurchaseVerificationResponse;
import com.azoft.freeforlunch.server.responses.UploadPhotoResponse;
import com.azoft.freeforlunch.server.responses.UserBaseResponse;
import com.azoft.freeforlunch.utils.ImageUtils;

import java.util.Calendar;
import java.util.Locale;

class ProfileHelper {

    @Events.AsyncMethod(R.id.event_crop_save_photo)
    Object runTaskCropAndSavePhoto(Event event) throws Exception {
        // A missing bitmap fails the handler with a bare Exception instead of passing null into
        // the cropping code.
        if (event.getData() == null) {
            throw new Exception();
        }

        Bitmap sourceBitmap = event.getData();
        // The bitmap is cropped first and then saved. Whatever savePhotoToSD returns becomes the
        // handler's result.
        Bitmap croppedBitmap = ImageUtils.getCropCircle(sourceBitmap);

        return ImageUtils.savePhotoToSD(croppedBitmap);
    }

    @Events.AsyncMethod(R.id.event_run_task_save_device_info)
    Object runTaskSaveDeviceInfo(Event event) throws Exception {
        String token = event.getData();
        // The payload is only the token. Manufacturer and model come from android.os.Build, and
        // the handler returns null, so callers get no data back.
        SaveDeviceInfoRequest request = new SaveDeviceInfoRequest(Build.MANUFACTURER, Build.MODEL);
        ServerConnector.getApi().saveDeviceInfo(token, request);
        return null;
    }

    @Events.AsyncMethod(R.id.event_get_user_profile_info)
    Object runTaskGetProfileInfo(Event event) throws Exception {
        String userToken = event.getData();
        GetProfileInfoResponse response = ServerConnector.getApi().getProfileInfo(userToken);
        return DataConverterHelper.convertToProfileInfo(response);
    }

    @Events.AsyncMethod(R.id.event_get_visibility_settings)
    Object runTaskGetVisibilitySettings(Event event) throws Exception {
        String userToken = event.getData();
        GetVisibilitySettingsResponse response = ServerConnector.getApi().getVisibilitySettings(userToken);
        return DataConverterHelper.convertToVisibilitySettings(response);
    }

    @Events.AsyncMethod(R.id.event_set_visibility_settings)
    Object runTaskSetVisibilitySettings(Event event) throws Exception {
        SendVisibilitySettingEvent setting = event.getData();

        // prepare request
        SetVisibilitySettingsRequest request = new SetVisibilitySettingsRequest();
        // The chosen option is sent as its enum constant name in upper case. Each of the three
        // setting types fills exactly one request field. Any other type leaves every field unset,
        // but the request is still sent.
        String strParams = setting.getParams().name().toUpperCase(Locale.getDefault());
        switch (setting.getSettingType()) {
            case VISIBILITY:
                request.setVisibility(strParams);
                break;
            case PRIVATE_INVITATIONS:
                request.setInvitation(strParams);
                break;
            case PRIVATE_MESSAGE_VISIBILITY:
                request.setMessages(strParams);
                break;
        }

        //make request to the server
        BaseResponse response = ServerConnector.getApi().setVisibilitySettings(setting.getUserToken(), request);

        // On success the original event is returned so the caller can apply the setting it asked
        // for. On failure it gets null.
        if (response.isSuccess()) {
            return setting;
        } else {
            return null;
        }
    }

    @Events.AsyncMethod(R.id.event_get_user_location)
    Object runTaskSendUserLocation(Event event) throws Exception {
        SendUserLocationEvent locationEvent = event.getData();
        SendUserLocationRequest request = new SendUserLocationRequest(locationEvent.getLat(), locationEvent.getLng());
        // The server response is not read. The caller always gets back its own location event
        // unless the call throws.
        ServerConnector.getApi().sendUserLocation(locationEvent.getUserToken(), request);

        return locationEvent;
    }

    @Events.AsyncMethod(R.id.event_verify_ads_subscription)
    Object runTaskAdsVerification(Event event) throws Exception {
        VerifySubscriptionEvent data = event.getData();
        // Both subscription handlers pass the request through PurchaseManager.handleOrderIdField
        // before sending it. They differ only in which endpoint they call.
        PurchaseManager.getInstance().handleOrderIdField(data.getRequest());
        PurchaseVerificationResponse response = ServerConnector.getApi().disableAds(data.getUserToken(), data.getRequest());
        return response;
    }

    @Events.AsyncMethod(R.id.event_verify_vip_subscription)
    Object runTaskVipVerification(Event event) throws Exception {
        VerifySubscriptionEvent data = event.getData();
        PurchaseManager.getInstance().handleOrderIdField(data.getRequest());
        PurchaseVerificationResponse response = ServerConnector.getApi().setVip(data.getUserToken(), data.getRequest());
        return response;
    }

    @Events.AsyncMethod(R.id.event_delete_gallery_photo)
    Object runTaskDeleteGalleryPhoto(Event event) throws Exception {
        DeleteGalleryPhotoEvent deleteGalleryPhotoEvent = event.getData();

        ServerConnector.getApi().deleteGalleryPhoto(deleteGalleryPhotoEvent.getUserToken(), deleteGalleryPhotoEvent.getFileId());
        // The result is the file id taken from the input, not anything from the server response.
        return deleteGalleryPhotoEvent.getFileId();
    }

    @Events.AsyncMethod(R.id.event_upload_gallery_photo)
    Object runTaskUploadGalleryPhoto(Event event) throws Exception {
        UploadGalleryPhotoEvent uploadGalleryPhotoEvent = event.getData();

        byte[] imageByteArray = ImageUtils.scaleAndGetImageByteArray(uploadGalleryPhotoEvent.getPhotoPath());
        PhotoTypedOutput photoTypedOutput = new PhotoTypedOutput(imageByteArray);
        UploadPhotoResponse response = ServerConnector.getApi().uploadGalleryPhoto(photoTypedOutput, uploadGalleryPhotoEvent.getUserToken());

        // The photo at the given path is scaled before upload. The caller receives only the stored
        // file name from the server's response.
        return response.getServerFile().getFileName();
    }

    /**
     * With null photo info, this returns an empty UploadResult so callers can still fill in the
     * profile fields. Otherwise it makes two uploads in sequence: the large photo (scaled) and
     * then the small one (unscaled). If the avatar upload throws, the large photo is already on
     * the server.
     */
    private static UploadResult uploadPhoto(PhotoInfo photoInfo, String userToken) throws Exception {
        UploadResult uploadResult;

        if (photoInfo == null) {
            uploadResult = new UploadResult();
        } else {
            byte[] imageByteArray = ImageUtils.scaleAndGetImageByteArray(photoInfo.getPathLargePhoto());
            PhotoTypedOutput photoTypedOutput = new PhotoTypedOutput(imageByteArray);
            UploadPhotoResponse photoResponse = ServerConnector.getApi().uploadPhoto(photoTypedOutput, userToken);

            byte[] avatarByteArray = ImageUtils.getImageByteArray(photoInfo.getPathSmallPhoto());
            PhotoTypedOutput smallPhotoTypedOutput = new PhotoTypedOutput(avatarByteArray);
            UploadPhotoResponse avatarResponse = ServerConnector.getApi().uploadAvatar(smallPhotoTypedOutput, userToken);

            uploadResult = new UploadResult();

            uploadResult.setPhotoInfo(DataConverterHelper.convertToPhotoResult(photoResponse));
            uploadResult.setAvatarInfo(DataConverterHelper.convertToPhotoResult(avatarResponse));
        }
        return uploadResult;
    }

    @Events.AsyncMethod(R.id.event_update_profile)
    Object runTaskUpdateProfile(Event event) throws Exception {
        UpdateProfileEvent updateProfileEvent = event.getData();
        UpdateProfileRequest request = new UpdateProfileRequest();

        request.setBirthDate(updateProfileEvent.getBirthDay());
        request.setName(updateProfileEvent.getName());
        request.setCity(updateProfileEvent.getCityId());
        request.setGender(updateProfileEvent.getGender());
        request.setDescription(updateProfileEvent.getDescription());

        // Photos are uploaded before the profile request, so an upload failure stops the update.
        // The updateProfile response is ignored.
        UploadResult uploadResult = uploadPhoto(updateProfileEvent.getPhotoInfo(), updateProfileEvent.getUserToken());

        ServerConnector.getApi().updateProfile(request, updateProfileEvent.getUserToken());

        // The result combines the uploaded photo info with the values that were just submitted.
        // Callers can update their local copy without fetching the profile again.
        uploadResult.setBirthDate(updateProfileEvent.getBirthDay());
        uploadResult.setName(updateProfileEvent.getName());
        uploadResult.setCity(updateProfileEvent.getCityId());
        uploadResult.setGender(updateProfileEvent.getGender());
        uploadResult.setDescription(updateProfileEvent.getDescription());

        return uploadResult;
    }

    @Events.AsyncMethod(R.id.event_get_user_by_id)
    Object runTaskGetProfileById(Event event) throws Exception {
        GetProfileByIdEvent profileByIdEvent = event.getData();

        UserBaseResponse userBaseResponse = ServerConnector.getApi().getProfileByUserId(profileByIdEvent.getUserId(), profileByIdEvent.getUserToken());
        return DataConverterHelper.convertToUserProfile(userBaseResponse, profileByIdEvent.getUserToken());
    }

    @Events.AsyncMethod(R.id.event_get_counter)
    Object runTaskGetCounter(Event event) throws Exception {
        GetCounterEvent counterEvent = event.getData();
        // The counter request carries the current time, converted to milliseconds by
        // DataConverterHelper.convertTimeToMillis.
        return DataConverterHelper.convertToCounterResult(ServerConnector.getApi().getCounter(counterEvent.getUserToken(), DataConverterHelper.convertTimeToMillis(Calendar.getInstance())));
    }

    @Events.AsyncMethod(R.id.event_run_task_profile_registration)
    Object runTaskProfileRegistration(Event event) throws Exception {
        UpdateProfileEvent masterProfileEvent = event.getData();

        // Unlike the crop handler, a null payload here is not an error. It yields an empty
        // UploadResult and no server calls are made.
        if (masterProfileEvent == null) {
            return new UploadResult();
        }

        String userToken = masterProfileEvent.getUserToken();

        CreateUpdateProfileRequest request = new CreateUpdateProfileRequest();
        request.setName(masterProfileEvent.getName());
        request.setDescription(masterProfileEvent.getDescription());
        request.setCityId(masterProfileEvent.getCityId());
        request.setGender(masterProfileEvent.getGender());
        request.setBirthDate(masterProfileEvent.getBirthDay());

        UploadResult uploadResult = uploadPhoto(masterProfileEvent.getPhotoInfo(), userToken);

        ServerConnector.getApi().createUpdateProfile(request, userToken);

        // Only name, city, gender and birth date are copied into the result. The description is
        // sent in the request but not copied, unlike in runTaskUpdateProfile.
        uploadResult.setName(masterProfileEvent.getName());
        uploadResult.setCity(masterProfileEvent.getCityId());
        uploadResult.setGender(masterProfileEvent.getGender());
        uploadResult.setBirthDate(masterProfileEvent.getBirthDay());

        return uploadResult;
    }
}
