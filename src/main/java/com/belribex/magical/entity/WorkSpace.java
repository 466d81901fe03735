/*
 * Holds the full state of one editing session: canvas and container layers, filter, adjustment and
 * beauty settings, image and background layers, sticker lists, image paths, timestamps, a version
 * code and collage (pins) data. It travels between screens as a Parcelable and can also be stored
 * through Java serialization. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order, and bgObject, imgObjectLayers and textObjectLayers are not in that sequence,
 * so they are lost on a parcel round trip. Several getters create a default object on first
 * access, so callers can chain calls on them without null checks.
 */
package com.belribex.magical.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.BeautyData;
import com.belribex.entity.BgLayer;
import com.belribex.entity.ImgLayer;
import com.belribex.entity.ImgStickerLayer;
import com.belribex.entity.LayerData;
import com.belribex.entity.TextStickerLayer;
import com.belribex.magical.edit.entity.EditCropBitmap;
import com.belribex.magical.edit.entity.UnfinishedBg;
import com.belribex.magical.edit.entity.UnfinishedSticker;
import com.belribex.magical.edit.fragment.filter.entity.FilterBean;

import java.io.Serializable;
import java.util.List;

public class WorkSpace
  implements Parcelable, Serializable, Cloneable
{
  /**
   * Parcel entry point: createFromParcel hands the parcel to the protected constructor, which
   * reads the fields in the order writeToParcel wrote them.
   */
  public static final Parcelable.Creator<WorkSpace> CREATOR = new Parcelable.Creator()
  {
    public final Object createFromParcel(Parcel paramAnonymousParcel)
    {
      return new WorkSpace(paramAnonymousParcel);
    }
    
    public final Object[] newArray(int paramAnonymousInt)
    {
      return new WorkSpace[paramAnonymousInt];
    }
  };
  /**
   * Keeps stored serialized sessions readable when the class changes. getSerialVersionUID returns
   * the same literal, so both must be changed together.
   */
  private static final long serialVersionUID = 8219874878473142479L;
  private UnfinishedBg bgObject;
  private EditCropBitmap editCropBitmap;
  private LayerData containLayer;
  private FilterBean filterBean;
  private AdjustmentData adjustmentData;
  private BeautyData beautyData;
  private BgLayer bgLayer;
  private ImgLayer imgLayer;
  private List<UnfinishedSticker> imgObjectLayers;
  private List<ImgStickerLayer> imgStickerLayers;
  private boolean isPins;
  private boolean isWorkSpace;
  private long createTime;
  private long updateTime;
  private List<UnfinishedSticker> textObjectLayers;
  private List<TextStickerLayer> textStickerLayers;
  private LayerData canvasLayer;
  private PinsData pinsData;
  /**
   * 收到用户操作：调整--像差
   */
  private boolean isFromUserAdjustAberration;
  /**
   * 收到用户操作：调整--星辉光晕
   */
  private boolean isFromUserAdjustVignette;
  private int versionCode;
  private String originalImg;
  private String pathImg1;
  private String pathImg2;
  private String soleImg;
  
  public WorkSpace() {}
  
  /**
   * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or moved
   * must be changed at the same position in both methods, or every later read gets the wrong
   * bytes.
   */
  protected WorkSpace(Parcel paramParcel) {
    canvasLayer = paramParcel.readParcelable(LayerData.class.getClassLoader());
    
    containLayer = paramParcel.readParcelable(LayerData.class.getClassLoader());
    
    filterBean = paramParcel.readParcelable(FilterBean.class.getClassLoader());
    
    adjustmentData = paramParcel.readParcelable(AdjustmentData.class.getClassLoader());
    
    beautyData = paramParcel.readParcelable(BeautyData.class.getClassLoader());
    
    imgLayer = paramParcel.readParcelable(ImgLayer.class.getClassLoader());
    
    // writeTypedList writes a null list as a length of -1, and createTypedArrayList then returns
    // null, so a null sticker list stays null after the round trip.
    textStickerLayers = paramParcel.createTypedArrayList(TextStickerLayer.CREATOR);
    imgStickerLayers = paramParcel.createTypedArrayList(ImgStickerLayer.CREATOR);
    
    bgLayer = paramParcel.readParcelable(BgLayer.class.getClassLoader());
    
    originalImg = paramParcel.readString();
    soleImg = paramParcel.readString();
    pathImg1 = paramParcel.readString();
    pathImg2 = paramParcel.readString();
    createTime = paramParcel.readLong();
    updateTime = paramParcel.readLong();
    versionCode = paramParcel.readInt();
    editCropBitmap = paramParcel.readParcelable(EditCropBitmap.class.getClassLoader());
    // Booleans are stored as single bytes, and any non-zero byte reads as true.
    isWorkSpace = (paramParcel.readByte() != 0);
    isPins = (paramParcel.readByte() != 0);
    pinsData = ((PinsData)paramParcel.readParcelable(PinsData.class.getClassLoader()));

    isFromUserAdjustAberration = paramParcel.readByte() != 0;
    isFromUserAdjustVignette = paramParcel.readByte() != 0;
  }

  public FilterBean getFilterBean()
  {
    return filterBean;
  }
  
  public void setFilterBean(FilterBean paramFilterBean)
  {
    filterBean = paramFilterBean;
  }
  
  /**
   * Creates an empty AdjustmentData on first access and keeps it. writeToParcel reads the field
   * directly, so a session whose getter was never called parcels null here.
   */
  public AdjustmentData getAdjustmentData()
  {
    if (adjustmentData == null) {
      adjustmentData = new AdjustmentData();
    }
    return adjustmentData;
  }
  
  public void setAdjustmentData(AdjustmentData paramAdjustmentData)
  {
    adjustmentData = paramAdjustmentData;
  }
  
  /**
   * On first access, builds a default BeautyData with radial center (0.5, 0.5), outer radius 0.25,
   * inner radius 0.075, type 0 and linear angle 0, then keeps that instance for later calls.
   */
  public BeautyData getBeautyData()
  {
    if (beautyData == null)
    {
      beautyData = new BeautyData();
      beautyData.setRadialCentral(new float[] { 0.5F, 0.5F });
      beautyData.setRadialOutsideRadius(0.25F);
      beautyData.setRadialInsideRadius(0.075F);
      beautyData.setType(0);
      beautyData.setLinearAngle(0.0F);
    }
    return beautyData;
  }
  
  public void setBeautyData(BeautyData paramBeautyData)
  {
    beautyData = paramBeautyData;
  }
  
  public ImgLayer getImgLayer()
  {
    if (imgLayer == null) {
      imgLayer = new ImgLayer();
    }
    return imgLayer;
  }
  
  public void setImgLayer(ImgLayer paramImgLayer)
  {
    imgLayer = paramImgLayer;
  }
  
  /**
   * Unlike the layer getters, the sticker list getters have no default and return null until a
   * list is set or parceled in.
   */
  public List<TextStickerLayer> getTextStickerLayers()
  {
    return textStickerLayers;
  }
  
  public void setTextStickerLayers(List<TextStickerLayer> paramList)
  {
    textStickerLayers = paramList;
  }
  
  public List<ImgStickerLayer> getImgStickerLayers()
  {
    return imgStickerLayers;
  }
  
  public void setImgStickerLayers(List<ImgStickerLayer> paramList)
  {
    imgStickerLayers = paramList;
  }
  
  public BgLayer getBgLayer()
  {
    if (bgLayer == null) {
      bgLayer = new BgLayer();
    }
    return bgLayer;
  }
  
  public void setBgLayer(BgLayer paramBgLayer)
  {
    bgLayer = paramBgLayer;
  }
  
  public String getOriginalImg()
  {
    return originalImg;
  }
  
  /**
   * The default comes from EditCropBitmap.createDefault and is created only once. Later calls
   * return the same instance until setEditCropBitmap replaces it.
   */
  public EditCropBitmap getEditCropBitmap()
  {
    if (editCropBitmap == null) {
      editCropBitmap = EditCropBitmap.createDefault();
    }
    return editCropBitmap;
  }
  
  public void setEditCropBitmap(EditCropBitmap paramEditCropBitmap)
  {
    editCropBitmap = paramEditCropBitmap;
  }
  
  public void setOriginalImg(String paramString)
  {
    originalImg = paramString;
  }
  
  public String getSoleImg()
  {
    return soleImg;
  }
  
  public void setSoleImg(String paramString)
  {
    soleImg = paramString;
  }
  
  public String getPathImg1()
  {
    return pathImg1;
  }
  
  public void setPathImg1(String paramString)
  {
    pathImg1 = paramString;
  }
  
  public String getPathImg2()
  {
    return pathImg2;
  }
  
  public void setPathImg2(String paramString)
  {
    pathImg2 = paramString;
  }
  
  public List<UnfinishedSticker> getTextObjectLayers()
  {
    return textObjectLayers;
  }
  
  public void setTextObjectLayers(List<UnfinishedSticker> paramList)
  {
    textObjectLayers = paramList;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  /**
   * canvasLayer and containLayer have no lazy default, so callers must handle null.
   */
  public LayerData getCanvasLayer()
  {
    return canvasLayer;
  }
  
  public void setCanvasLayer(LayerData paramLayerData)
  {
    canvasLayer = paramLayerData;
  }
  
  public LayerData getContainLayer()
  {
    return containLayer;
  }
  
  public void setContainLayer(LayerData paramLayerData)
  {
    containLayer = paramLayerData;
  }
  
  public boolean isWorkSpace()
  {
    return isWorkSpace;
  }
  
  public void setWorkSpace(boolean paramBoolean)
  {
    isWorkSpace = paramBoolean;
  }
  
  public long getUpdateTime()
  {
    return updateTime;
  }
  
  public void setUpdateTime(long paramLong)
  {
    updateTime = paramLong;
  }
  
  public List<UnfinishedSticker> getImgObjectLayers()
  {
    return imgObjectLayers;
  }
  
  public void setImgObjectLayers(List<UnfinishedSticker> paramList)
  {
    imgObjectLayers = paramList;
  }
  
  public static long getSerialVersionUID()
  {
    return 8219874878473142479L;
  }
  
  public UnfinishedBg getBgObject()
  {
    return bgObject;
  }
  
  public void setBgObject(UnfinishedBg paramUnfinishedBg)
  {
    bgObject = paramUnfinishedBg;
  }
  
  public boolean isPins()
  {
    return isPins;
  }
  
  public void setPins(boolean paramBoolean)
  {
    isPins = paramBoolean;
  }
  
  public long getCreateTime()
  {
    return createTime;
  }
  
  public void setCreateTime(long paramLong)
  {
    createTime = paramLong;
  }
  
  public int getVersionCode()
  {
    return versionCode;
  }
  
  public void setVersionCode(int paramInt)
  {
    versionCode = paramInt;
  }
  
  /**
   * Lazily creates PinsData, which lets collage code call getPinsData().getPinsImgList() or
   * getSubCanvasList() without checking the return value first.
   */
  public PinsData getPinsData()
  {
    if (pinsData == null) {
      pinsData = new PinsData();
    }
    return pinsData;
  }
  
  public void setPinsData(PinsData paramPinsData)
  {
    pinsData = paramPinsData;
  }

  public boolean isFromUserAdjustAberration() {
    return isFromUserAdjustAberration;
  }

  public void setFromUserAdjustAberration(boolean fromUserAdjustAberration) {
    isFromUserAdjustAberration = fromUserAdjustAberration;
  }

  public boolean isFromUserAdjustVignette() {
    return isFromUserAdjustVignette;
  }

  public void setFromUserAdjustVignette(boolean fromUserAdjustVignette) {
    isFromUserAdjustVignette = fromUserAdjustVignette;
  }

  /**
   * Writes the raw fields, not the lazy getters, so a field that was never touched goes out as
   * null and comes back null. Its getter then creates a fresh default after unparceling.
   */
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    paramParcel.writeParcelable(canvasLayer, paramInt);
    
    paramParcel.writeParcelable(containLayer, paramInt);
    
    paramParcel.writeParcelable(filterBean, paramInt);
    
    paramParcel.writeParcelable(adjustmentData, paramInt);
    
    paramParcel.writeParcelable(beautyData, paramInt);
    
    paramParcel.writeParcelable(imgLayer, paramInt);
    
    // Typed lists are written without class names, so the reader must use the matching CREATOR, as
    // the constructor does for each list.
    paramParcel.writeTypedList(textStickerLayers);
    paramParcel.writeTypedList(imgStickerLayers);
    
    paramParcel.writeParcelable(bgLayer, paramInt);
    
    paramParcel.writeString(originalImg);
    paramParcel.writeString(soleImg);
    paramParcel.writeString(pathImg1);
    paramParcel.writeString(pathImg2);
    paramParcel.writeLong(createTime);
    paramParcel.writeLong(updateTime);
    paramParcel.writeInt(versionCode);
    paramParcel.writeParcelable(editCropBitmap, paramInt);
    paramParcel.writeByte((byte)(isWorkSpace ? 1 : 0));
    paramParcel.writeByte((byte)(isPins ? 1 : 0));
    paramParcel.writeParcelable(pinsData, paramInt);

    // The two user-adjustment flags come last in the stream and are read last by the constructor.
    // New fields should be appended after them in both methods.
    paramParcel.writeByte((byte) (isFromUserAdjustAberration ? 1 : 0));
    paramParcel.writeByte((byte) (isFromUserAdjustVignette ? 1 : 0));
  }
}
