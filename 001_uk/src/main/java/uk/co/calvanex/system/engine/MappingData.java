/*
 * Holds the identifiers that place transaction data at a store, company or system client level,
 * plus region and site lists. The level set with setLevel decides which getters return values:
 * getOrguId picks the store, company or system client id, and store-only and company-level getters
 * return null above their level. Store and operator codes, when unset, are looked up through the
 * root data's AppData and then kept. The object is written and read by hand as Externalizable with
 * a version number first, and the root data is never written.
 */
package uk.co.calvanex.system.engine;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.iface.IAppData;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IMappingData;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IServerEx;

/**
 * This class encapsulates mapping data: the store, company and
 * system client identifiers that give a context to transaction data.
 * Store and operator codes are taken from AppData when not set explicitly.
 * 
 *
 */
public class MappingData
   implements
      IMappingData,
      IServerEx,
      Externalizable
{
   /**
    * Written first by writeExternal and required to match exactly in readExternal, so data written
    * under any other value is refused.
    */
   private static final int VERSION = 2;
   private static final long serialVersionUID = -8430131958006524875L;
   
   /**
    * Transient, and null after reading because Externalizable rebuilds through the no-argument
    * constructor; a read object only has the codes that were written.
    */
   private transient IRootData rootData;
   // 2 = store, 4 = company, 5 = system client
   private int level = STORE;
   private String storeCode;
   private java.math.BigDecimal companyOrgUnitId;
   private java.math.BigDecimal zoneOrgUnitId;
   private java.math.BigDecimal storeOrgUnitId;
   private java.math.BigDecimal storeCountryId;
   private java.math.BigDecimal countryCompanyId;
   private java.math.BigDecimal systemClientId;
   
   private String operatorCode;
   private String companyCode;
   private java.math.BigDecimal countrySystemClientId;
   
   private Vector geogRegionHierarchy = new Vector();
   private Vector siteStoreList = new Vector();
   private Vector siteCompanyList = new Vector();
   
   public MappingData(IRootData rootData){
      this.rootData = rootData;
   }
   
   /**
    * Needed for Externalizable reading; rootData stays null, so store and operator codes are never
    * looked up for objects made this way.
    */
   public MappingData(){
   }
   
   /**
    * Shallow copy: the copy shares rootData and the three Vectors with the original, so changing a
    * list through one changes it for the other.
    */
   public Object clone(){
      try {
         return super.clone();
      } catch (CloneNotSupportedException e){
         throw new InternalError(e.toString());
      }
   }
   
   public int getLevel() {
      return level;
   }
   public void setLevel(int level) {
      this.level = level;
   }
   
   /**
    * Returns the id for the current level, e.g. level COMPANY gives getCompanyOrgUnitId(). Any
    * other level value throws.
    */
   public java.math.BigDecimal getOrguId(){
      switch (level){
      case STORE:
         return getStoreOrgUnitId();
      case COMPANY:
         return getCompanyOrgUnitId();
      case SYSTEM_CLIENT:
         return getSystemClientId();
      default:
         throw new RuntimeException("Expected level to be STORE/COMPANY/SYSTEM_CLIENT");
      }
   }
   
   public String getStoreCode(){
      // Only the store level has a store code; the field is kept but hidden at other levels.
      if (level!=STORE){
         return null;
      }
      // The AppData value "store" must be data holding a String "storeCode". A found code is
      // cached in the field and so is later written by writeExternal; when none is found the
      // lookup repeats on each call.
      if (storeCode==null && rootData!=null){
         IAppData appData = rootData.getAppData();
         if (appData!=null){
            Object obj = appData.getValue("store");
            if (obj instanceof IData){
               obj = ((IData)obj).getValue("storeCode");
               if (obj instanceof String){
                  storeCode = (String)obj;
               }
            }
         }
      }
      return storeCode;
   }
   public void setStoreCode(String storeCode){
      this.storeCode = storeCode;
   }
   public String getCompanyCode(){
      return companyCode;
   }
   public void setCompanyCode(String companyCode){
      this.companyCode = companyCode;
   }
   public java.math.BigDecimal getCompanyOrgUnitId(){
      // Hidden only at system client level; store and company levels both return the stored id.
      if (level==SYSTEM_CLIENT){
         return null;
      }
      return companyOrgUnitId;
   }
   public void setCompanyOrgUnitId(java.math.BigDecimal id){
      companyOrgUnitId = id;
   }
   public java.math.BigDecimal getZoneOrgUnitId(){
      return zoneOrgUnitId;
   }
   public void setZoneOrgUnitId(java.math.BigDecimal id){
      zoneOrgUnitId = id;
   }
   public java.math.BigDecimal getStoreOrgUnitId(){
      if (level!=STORE){
         return null;
      }
      return storeOrgUnitId;
   }
   public void setStoreOrgUnitId(java.math.BigDecimal id){
      storeOrgUnitId = id;
   }
   public java.math.BigDecimal getStoreCountryId(){
      if (level!=STORE){
         return null;
      }
      return storeCountryId;
   }
   public void setStoreCountryId(java.math.BigDecimal id){
      storeCountryId = id;
   }
   public java.math.BigDecimal getCountryCompanyId(){
      if (level==SYSTEM_CLIENT){
         return null;
      }
      return countryCompanyId;
   }
   public void setCountryCompanyId(java.math.BigDecimal id){
      countryCompanyId = id;
   }
   public java.math.BigDecimal getCountrySystemClientId(){
      return countrySystemClientId;
   }
   public void setCountrySystemClientId(java.math.BigDecimal id){
      countrySystemClientId = id;
   }
   public java.math.BigDecimal getSystemClientId(){
      return systemClientId;
   }
   public void setSystemClientId(java.math.BigDecimal id){
      systemClientId = id;
   }
   
   public String getOperatorCode(){
      // Same lazy lookup as the store code, through AppData "operator" and "operatorCode", but at
      // every level.
      if (operatorCode==null && rootData!=null){
         IAppData appData = rootData.getAppData();
         if (appData!=null){
            Object obj = appData.getValue("operator");
            if (obj instanceof IData){
               obj = ((IData)obj).getValue("operatorCode");
               if (obj instanceof String){
                  operatorCode = (String)obj;
               }
            }
         }
      }
      return operatorCode;
   }
   public void setOperatorCode(String code){
      this.operatorCode = code;
   }
   
   /**
    * Returns and replaces the live Vector, not a copy; the site list accessors below behave the
    * same way.
    */
   public Vector getGeogRegionHierarchy() { return geogRegionHierarchy; }
   public void setGeogRegionHierarchy(Vector value){ geogRegionHierarchy = value; }
   
   /**
    * Shows the raw fields, not the level-filtered getter values, and omits operator code, company
    * code, zone and the lists.
    */
   public String toString(){
      return "MappingData :"+
      storeCode+":"+companyOrgUnitId+":"+storeOrgUnitId+":"+storeCountryId+":"+
      countryCompanyId+":"+systemClientId;
   }
   
   /**
    * Each nullable field is written as a presence flag followed by the value, so readExternal
    * leaves absent fields null. The order must match readExternal field for field; adding a field
    * means changing both and VERSION. Fields are written as stored, not filtered by level, and a
    * store or operator code is written only if it was set or already looked up.
    */
   public void writeExternal(ObjectOutput out) throws IOException {
      out.writeInt(VERSION);
      out.writeInt(level);
      if (storeCode==null) {
         out.writeBoolean(false);
      } else {
         out.writeBoolean(true);
         out.writeUTF(storeCode);
      }
      if (companyOrgUnitId==null) {
         out.writeBoolean(false);
      } else {
         out.writeBoolean(true);
         out.writeObject(companyOrgUnitId);
      }
      if (storeOrgUnitId==null) {
         out.writeBoolean(false);
      } else {
         out.writeBoolean(true);
         out.writeObject(storeOrgUnitId);
      }
      if (storeCountryId==null) {
         out.writeBoolean(false);
      } else {
         out.writeBoolean(true);
         out.writeObject(storeCountryId);
      }
      if (countryCompanyId==null) {
         out.writeBoolean(false);
      } else {
         out.writeBoolean(true);
         out.writeObject(countryCompanyId);
      }
      if (countrySystemClientId==null) {
         out.writeBoolean(false);
      } else {
         out.writeBoolean(true);
         out.writeObject(countrySystemClientId);
      }
      if (systemClientId==null) {
         out.writeBoolean(false);
      } else {
         out.writeBoolean(true);
         out.writeObject(systemClientId);
      }
      if (operatorCode==null) {
         out.writeBoolean(false);
      } else {
         out.writeBoolean(true);
         out.writeUTF(operatorCode);
      }
      if (companyCode==null) {
         out.writeBoolean(false);
      } else {
         out.writeBoolean(true);
         out.writeUTF(companyCode);
      }
      if (zoneOrgUnitId==null) {
         out.writeBoolean(false);
      } else {
         out.writeBoolean(true);
         out.writeObject(zoneOrgUnitId);
      }
      writeVector(geogRegionHierarchy,out);
      writeVector(siteStoreList,out);
      writeVector(siteCompanyList,out);
   }
   
   /**
    * Writes the count and then each element with writeObject, so every element must be
    * serializable.
    */
   private void writeVector(Vector vector,ObjectOutput out) throws IOException {
      out.writeInt(vector.size());
      Enumeration enumr = vector.elements();
      while (enumr.hasMoreElements()){
         out.writeObject(enumr.nextElement());   
      }
   }
   
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      // when new members are added, the version must be raised and the
      // handling of data written with the old structure decided here;
      // do not simply remove the version check
      if (in.readInt() != VERSION){
         throw new IOException("Wrong version of MappingData.class");
      }
      // The level is restored as written, so the getters filter the read ids just as before
      // writing.
      level = in.readInt();
      if (in.readBoolean()) {
         storeCode = in.readUTF();
      }
      if (in.readBoolean()) {
         companyOrgUnitId = (java.math.BigDecimal)in.readObject();
      }
      if (in.readBoolean()) {
         storeOrgUnitId = (java.math.BigDecimal)in.readObject();
      }
      if (in.readBoolean()) {
         storeCountryId = (java.math.BigDecimal)in.readObject();
      }
      if (in.readBoolean()) {
         countryCompanyId = (java.math.BigDecimal)in.readObject();
      }
      if (in.readBoolean()) {
         countrySystemClientId = (java.math.BigDecimal)in.readObject();
      }
      if (in.readBoolean()) {
         systemClientId = (java.math.BigDecimal)in.readObject();
      }
      if (in.readBoolean()) {
         operatorCode = in.readUTF();
      }
      if (in.readBoolean()) {
         companyCode = in.readUTF();
      }
      if (in.readBoolean()) {
         zoneOrgUnitId = (java.math.BigDecimal)in.readObject();
      }
      // readVector appends to the lists, which are empty after the no-argument constructor;
      // reading into an object whose lists already hold elements keeps those in front of the read
      // ones.
      readVector(geogRegionHierarchy,in);
      readVector(siteStoreList,in);
      readVector(siteCompanyList,in);
   }
   
   /**
    * Reads the count written by writeVector, then that many objects.
    */
   private void readVector(Vector vector, ObjectInput in) throws IOException, ClassNotFoundException {
      int length = in.readInt();
      for (int i=0; i<length; i++){
         vector.add(in.readObject());     
      }
   }

   public Vector getSiteStoreList() {
       return siteStoreList;
   }
   
   public void setSiteStoreList(Vector siteStoreList) {
       this.siteStoreList = siteStoreList;
   }
   
   public Vector getSiteCompanyList() {
       return siteCompanyList;
   }
   
   public void setSiteCompanyList(Vector siteCompanyList) {
       this.siteCompanyList = siteCompanyList;
   }
}
