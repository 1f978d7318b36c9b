package com.gardenor.core.ads.immersive.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An immersive ad campaign. Format of the JSON file read by
 * {@link com.gardenor.core.ads.immersive.utils.EasyImmersiveManager#updateCampaigns(String)}
 * (dates in seconds since the epoch):
 * <pre>
 * {"ads": [{
 *   "id": 12, "name": "Campaign name",
 *   "period": {"start": 1500000000, "end": 1600000000, "lastModified": 1500000000},
 *   "skin": {"color": "black", "colors": {"callToAction": "#ff0000", "bottomArrow": "#ffffff"}},
 *   "loader": {"background": "http://.../bg.jpg", "image": "http://.../logo.png"},
 *   "panels": [{
 *     "media": "http://.../loop.mp4",
 *     "callToAction": {"image": "http://.../cta.png", "label": "Discover"},
 *     "bottomAsset": {"type": "video", "url": "http://.../video.mp4"}
 *   }]
 * }]}
 * </pre>
 * The loader images, the looping videos and the call-to-action images are downloaded before the
 * ad can open; the bottom assets are streamed when shown.
 */
public class EasyImmersiveAd implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("period")
    private Period mPeriod;

    @SerializedName("skin")
    private Skin mSkin;

    @SerializedName("loader")
    private Loader mLoader;

    @SerializedName("panels")
    private List<Panel> mPanels;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Period getPeriod() {
        return mPeriod;
    }

    public Skin getSkin() {
        return mSkin;
    }

    public Loader getLoader() {
        return mLoader;
    }

    public List<Panel> getPanels() {
        return mPanels;
    }

    /**
     * @return every file to download before the ad can open, each once.
     */
    public Set<DownloadableAsset> getAssets() {
        Set<DownloadableAsset> assets = new LinkedHashSet<>();
        if (mLoader != null) {
            addAsset(assets, mLoader.getBackground(), DownloadableAsset.IMAGE);
            addAsset(assets, mLoader.getImage(), DownloadableAsset.IMAGE);
        }
        if (mPanels != null) {
            for (Panel panel : mPanels) {
                addAsset(assets, panel.getMediaUrl(), DownloadableAsset.VIDEO);
                if (panel.getCallToAction() != null) {
                    addAsset(assets, panel.getCallToAction().getImage(), DownloadableAsset.IMAGE);
                }
            }
        }
        return assets;
    }

    private static void addAsset(Set<DownloadableAsset> assets, String url, int type) {
        if (!TextUtils.isEmpty(url)) {
            assets.add(new DownloadableAsset(url, type));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeParcelable(mPeriod, flags);
        dest.writeParcelable(mSkin, flags);
        dest.writeParcelable(mLoader, flags);
        dest.writeTypedList(mPanels);
    }

    protected EasyImmersiveAd(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mPeriod = in.readParcelable(Period.class.getClassLoader());
        mSkin = in.readParcelable(Skin.class.getClassLoader());
        mLoader = in.readParcelable(Loader.class.getClassLoader());
        mPanels = in.createTypedArrayList(Panel.CREATOR);
    }

    public EasyImmersiveAd() {
    }

    public static final Parcelable.Creator<EasyImmersiveAd> CREATOR = new Parcelable.Creator<EasyImmersiveAd>() {
        @Override
        public EasyImmersiveAd createFromParcel(Parcel source) {
            return new EasyImmersiveAd(source);
        }

        @Override
        public EasyImmersiveAd[] newArray(int size) {
            return new EasyImmersiveAd[size];
        }
    };
}
