/*
 * Server configuration values, decoded by Gson from a flat JSON object whose keys are dotted names
 * such as config.event.duration. Every field is boxed (Long, Integer or Boolean), so any key
 * missing from the response leaves its field null. There are no setters, and the getters return
 * the raw values with no defaults and no unit conversion.
 */
package com.azoft.freeforlunch.server.data;

import com.google.gson.annotations.SerializedName;

public class ServerParams {

    /**
     * A dotted SerializedName is a single literal key. Gson does not read it as a path into nested
     * objects, so the JSON must hold a key spelled exactly config.auth-sms.timeout.
     */
    @SerializedName("config.auth-sms.timeout")
    private Long mSmsWaitTime;
    /**
     * config.event.max-period feeds the full search interval and config.event.period-length feeds
     * the slider interval; they are independent fields, with no relation enforced here.
     */
    @SerializedName("config.event.max-period")
    private Long mLunchSearchFullIntervalTime;
    @SerializedName("config.event.period-length")
    private Long mLunchSearchSliderIntervalTime;
    @SerializedName("config.event.duration")
    private Long mLunchAutoDurationTime;
    @SerializedName("config.event.availability")
    private Long mLunchSearchViewIntervalTime;
    /**
     * Keys starting with services. and config. share one flat object; the prefix is only part of
     * the key text.
     */
    @SerializedName("services.event.max-radius")
    private Long mMapSearchMaxRadiusDistance;
    @SerializedName("config.event.interval")
    private Long mOneUserLunchesMinSeparationTime;
    @SerializedName("config.event.max-participants")
    private Long mMaxUsersInLunchCount;
    @SerializedName("config.event.radius")
    private Long mNearestLunchesSearchDistance;
    @SerializedName("services.pn.pn-event-starttime.time")
    private Long mNotificationBeforeLunchTime;
    @SerializedName("services.pn.pn-event-saythankyou.time")
    private Long mThankDelayAfterLunchTime;
    @SerializedName("services.frit.period")
    private Long mFreeLunchesResetTime;
    @SerializedName("services.frit.increment-value")
    private Long mFreeLunchesRequestCount;
    /**
     * Integer, not Long like the other numeric settings, and so is the next field; their getters
     * keep that type.
     */
    @SerializedName("config.file.max-count")
    private Integer mMaxPhotosIntoGallery;
    @SerializedName("services.event.default.time.delta")
    private Integer mTimeShiftLunchCreating;
    @SerializedName("vip.offer.timer.delay.in.seconds")
    private Long mVipDelayTime;
    /**
     * Boxed Boolean, so isAdsEnabling can return null; testing it directly in an if statement
     * unboxes it and throws NullPointerException when the key was absent.
     */
    @SerializedName("services.ad.enable")
    private Boolean mAdsEnabling;

    /**
     * sms wait时间
     */
    public Long getSmsWaitTime() {
        return mSmsWaitTime;
    }

    /**
     * 午餐搜索完整间隔时间
     */
    public Long getLunchSearchFullIntervalTime() {
        return mLunchSearchFullIntervalTime;
    }

    /**
     * 午餐搜索滑块间隔时间
     */
    public Long getLunchSearchSliderIntervalTime() {
        return mLunchSearchSliderIntervalTime;
    }

    /**
     * 午餐自动持续时间
     */
    public Long getLunchAutoDurationTime() {
        return mLunchAutoDurationTime;
    }

    /**
     * 午餐搜索视图间隔时间
     */
    public Long getLunchSearchViewIntervalTime() {
        return mLunchSearchViewIntervalTime;
    }

    /**
     * 地图搜索最大半径距离
     */
    public Long getMapSearchMaxRadiusDistance() {
        return mMapSearchMaxRadiusDistance;
    }

    /**
     * 一个用户的午餐分钟最小分离时间
     */
    public Long getOneUserLunchesMinSeparationTime() {
        return mOneUserLunchesMinSeparationTime;
    }

    /**
     * 最大的用户的一顿午餐计数
     */
    public Long getMaxUsersInLunchCount() {
        return mMaxUsersInLunchCount;
    }

    /**
     * 最近的午餐搜索距离
     */
    public Long getNearestLunchesSearchDistance() {
        return mNearestLunchesSearchDistance;
    }

    /**
     * 午餐前通知时间
     */
    public Long getNotificationBeforeLunchTime() {
        return mNotificationBeforeLunchTime;
    }

    /**
     * 在午餐后的时间延迟
     */
    public Long getThankDelayAfterLunchTime() {
        return mThankDelayAfterLunchTime;
    }

    /**
     * 自由的午餐请求计数
     */
    public Long getFreeLunchesRequestCount() {
        return mFreeLunchesRequestCount;
    }

    /**
     * 重置自由的午餐时间
     */
    public Long getFreeLunchesResetTime() {
        return mFreeLunchesResetTime;
    }

    /**
     * 最大的照片到画廊
     */
    public Integer getMaxPhotosIntoGallery() {
        return mMaxPhotosIntoGallery;
    }

    /**
     * 时间转移午餐创造
     */
    public Integer getTimeShiftLunchCreating() {
        return mTimeShiftLunchCreating;
    }

    /**
     * vip延迟时间
     */
    public Long getVipDelayTime() {
        return mVipDelayTime;
    }

    /**
     * 广告启用
     */
    public Boolean isAdsEnabling() {
        return mAdsEnabling;
    }
}
