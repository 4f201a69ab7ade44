/*
 * Holds one gallery row as GetServerImages fills it: the field's name, type, customFieldId and
 * reportTypeId, up to three attachments in imagesary, and layout flags. id is the field's index in
 * the response, and rowNumber counts kept rows within a split field. prevrow is true only for rows
 * cut from a field of more than three attachments, and hideheader marks the final row of the final
 * field.
 */
package com.velranex.trackd.Gallery.GalleryList;

import org.json.JSONArray;

public class imagesmodel {
  String  name;
  String mediatype;
  long  id;
  int position_Count = 0;
  public int getPositionCount() {
    return position_Count;
  }

  public void setPositionCount(int position) {
   this.position_Count = position;
  }
  public String getIsAttachment() {
    return isAttachment;
  }

  public void setIsAttachment(String isAttachment) {
    this.isAttachment = isAttachment;
  }
  String isAttachment;
public String getMediatype() {
    return mediatype;
  }

  public void setMediatype(String mediatype) {
    this.mediatype = mediatype;
  }

  int rowNumber;
public int getRowNumber() {
    return rowNumber;
  }

  public void setRowNumber(int rowNumber) {
    this.rowNumber = rowNumber;
  }

  boolean hideheader;

 public   boolean isHideheader() {
        return hideheader;
    }

  public void setHideheader(boolean hideheader) {
        this.hideheader = hideheader;
    }



  public long getId() {
        return id;
    }

  public void setId(long id) {
        this.id = id;
    }

  boolean prevrow;

 public   boolean isPrevrow() {
        return prevrow;
    }

   public void setPrevrow(boolean prevrow) {
        this.prevrow = prevrow;
    }

   /**
    * Stored by reference: for an unfiltered single row it is the same JSONArray held in
    * GetServerImages' imagesmap, so changing one changes the other.
    */
   JSONArray imagesary;

   String customFieldId;
   String reportTypeId;

   public  String getName() {
        return name;
    }

  public  void setName(String name) {
        this.name = name;
    }

   public  String getCustomFieldId() {
        return customFieldId;
    }

  public  void setCustomFieldId(String customFieldId) {
        this.customFieldId = customFieldId;
    }

    public  String getReportTypeId() {
        return reportTypeId;
    }

    public  void setReportTypeId(String reportTypeId) {
        this.reportTypeId = reportTypeId;
    }

    public   JSONArray getImagesary() {
        return imagesary;
    }

   public void setImagesary(JSONArray imagesary) {
        this.imagesary = imagesary;
    }




}
