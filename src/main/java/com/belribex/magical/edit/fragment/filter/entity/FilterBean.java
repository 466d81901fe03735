/*
 * Holds one filter's catalog data plus its render settings, extending FilterInfo so the whole set
 * can travel through an Android Parcel or Java serialization. fillFromCategoryAndItem copies
 * identity, label and unlock data from a FilterCategory and one of its FilterItems.
 * initIntensities then seeds the LUT and blend strengths from a FilterData once each, tracked by
 * two flags. writeToParcel and the Parcel constructor carry this class's fields first and
 * FilterInfo's after, so the two must change together.
 */
package com.belribex.magical.edit.fragment.filter.entity;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.belribex.entity.FilterData;
import com.belribex.entity.FilterInfo;
import com.belribex.magical.ColorUtils;

import java.io.Serializable;

public class FilterBean extends FilterInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = 2188797889248100007L;

	/**
	 * Once true, initIntensities no longer overwrites the LUT strength; the flag is carried
	 * through the Parcel, so a restored bean keeps its current value.
	 */
	private boolean isInitLutIntensity = false;     // 标记LUT强度是否已赋值
	private boolean isInitBlendIntensity = false;   // 标记Blend强度是否已赋值

	private String filterId;
	private String md5;
	private int labelColor;
	private String categoryId;
	private String categoryName;
	private String thumbPath;   // 滤镜缩略图

	private float aberration;   // 色差
	private float vignette;     // 暗角

	public FilterBean() {
	}

	/**
	 * Each flag byte counts as true only when it equals 1; any other byte reads as false.
	 */
	protected FilterBean(Parcel in) {
		this.filterId = in.readString();
		this.md5 = in.readString();
		this.labelColor = in.readInt();
		this.categoryId = in.readString();
		this.categoryName = in.readString();
		this.thumbPath = in.readString();
		this.aberration = in.readFloat();
		this.vignette = in.readFloat();
		this.isInitLutIntensity = in.readByte() == 1;
		this.isInitBlendIntensity = in.readByte() == 1;
		setId(in.readInt());
		setIndex(in.readInt());
		setName(in.readString());
		setFree(in.readByte() == 1);
		setUnlockType(in.readString());
		setFilterPath(in.readString());
		setScaleType(in.readString());
		setLutImage(in.readString());
		setLutIntensity(in.readFloat());
		setBlendImage(in.readString());
		setBlendMode(in.readString());
		setBlendIntensity(in.readFloat());
		setBlurIntensity(in.readFloat());
	}

	/**
	 * A null argument gives false; otherwise this bean's own categoryId must be non-null, since
	 * String.equals is called on it.
	 */
	public final boolean isSameCategory(FilterBean item1) {
		if (item1 == null) return false;
		else return getCategoryId().equals(item1.getCategoryId());
	}

	/**
	 * 初始化滤镜强度，已初始化过的强度不会被覆盖
	 */
	public final void initIntensities(FilterData filterData) {
		// A null filterData changes nothing and leaves both flags unset, so a later call with real
		// data can still seed them. Each strength is copied at most once: a first call carrying a
		// LUT strength of 0.8 stores 0.8, and a second call carrying 0.5 is skipped because the
		// flag is already true.
		if (filterData != null) {
			if (!isInitLutIntensity()) {
				setInitLutIntensity(true);
				setLutIntensity(filterData.getLutIntensity());
			}

			if (!isInitBlendIntensity()) {
				setInitBlendIntensity(true);
				setBlendIntensity(filterData.getBlendIntensity());
			}
		}
	}

	/**
	 * 是否被初始化完毕
	 */
	public boolean isInit() {
		// True only when both flags are set, either by one initIntensities call with non-null data
		// or by flags restored from a Parcel or set directly.
		return isInitLutIntensity && isInitBlendIntensity;
	}

	/**
	 * 是否已经初始化LUT强度信息，用于校验是否进行"初始化"
	 *
	 * @return 是/否
	 */
	public boolean isInitLutIntensity() {
		return isInitLutIntensity;
	}

	/**
	 * 初始化LUT强度信息标识
	 */
	public void setInitLutIntensity(boolean initLutIntensity) {
		isInitLutIntensity = initLutIntensity;
	}

	/**
	 * 是否已经初始化Blend强度信息，用于校验是否进行"初始化"
	 *
	 * @return 是/否
	 */
	public boolean isInitBlendIntensity() {
		return isInitBlendIntensity;
	}

	/**
	 * 设置Blend强度信息标识
	 */
	public void setInitBlendIntensity(boolean initBlendIntensity) {
		isInitBlendIntensity = initBlendIntensity;
	}

	public String getFilterId() {
		return filterId;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(int labelColor) {
		this.labelColor = labelColor;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public float getAberration() {
		return aberration;
	}

	public void setAberration(float aberration) {
		this.aberration = aberration;
	}

	public float getVignette() {
		return vignette;
	}

	public void setVignette(float vignette) {
		this.vignette = vignette;
	}

	/**
	 * 通过滤镜分类和滤镜项填充内容
	 */
	public final void fillFromCategoryAndItem(FilterCategory category, FilterItem item) {
		// Requires non-null category and item; id, index, scale type, LUT and blend images, and
		// all intensities are left as they were.
		setFilterId(item.getFilterId());
		setName(item.getName());
		setMd5(item.getMd5());
		// The category keeps its label color as a string; ColorUtils.parseColor turns it into an
		// int here, with Color.BLACK passed as the second argument.
		setLabelColor(ColorUtils.parseColor(category.getLabelColor(), Color.BLACK));
		setCategoryId(category.getCategoryId());
		setCategoryName(category.getName());
		setThumbPath(item.getThumbPath());
		setUnlockType(category.getUnlockType());
		setFilterPath(item.getFilterPath());
		// Free only when the category's unlock type is "1", the value FilterCategory names
		// UNLOCKTYPE_FREE; putting the literal first means a null unlock type gives false instead
		// of throwing.
		setFree("1".equals(category.getUnlockType()));
	}

	@Override
	public int describeContents() {
		// Zero declares that the parcelled data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes this class's own fields, both flags as bytes 1/0, then FilterInfo's fields. The
		// Parcel constructor must read them back in this same order.
		dest.writeString(this.filterId);
		dest.writeString(this.md5);
		dest.writeInt(this.labelColor);
		dest.writeString(this.categoryId);
		dest.writeString(this.categoryName);
		dest.writeString(this.thumbPath);
		dest.writeFloat(this.aberration);
		dest.writeFloat(this.vignette);
		dest.writeByte((byte) (this.isInitLutIntensity ? 1 : 0));
		dest.writeByte((byte) (this.isInitBlendIntensity ? 1 : 0));
		dest.writeInt(getId());
		dest.writeInt(getIndex());
		dest.writeString(getName());
		dest.writeByte((byte) (isFree() ? 1 : 0));
		dest.writeString(getUnlockType());
		dest.writeString(getFilterPath());
		dest.writeString(getScaleType());
		dest.writeString(getLutImage());
		dest.writeFloat(getLutIntensity());
		dest.writeString(getBlendImage());
		dest.writeString(getBlendMode());
		dest.writeFloat(getBlendIntensity());
		dest.writeFloat(getBlurIntensity());
	}

	/**
	 * Android reads this static field to rebuild beans from a Parcel through the protected
	 * constructor and to allocate typed arrays.
	 */
	public static final Parcelable.Creator<FilterBean> CREATOR = new Parcelable.Creator<FilterBean>() {
		@Override
		public FilterBean createFromParcel(Parcel source) {
			return new FilterBean(source);
		}

		@Override
		public FilterBean[] newArray(int size) {
			return new FilterBean[size];
		}
	};
}
