/*
 * A zone of speakers built from one master device and a list of client devices, parsed from an XML
 * document with the platform pull parser. parseZoneInfo walks the top-level tags itself and hands
 * the master and clients sections to two helper loops that read from the same parser until the
 * section's end tag, then resume the outer loop. The volume methods work on the devices' stored
 * volumes: they average them, send the difference to the requested level through SLZoneManager,
 * and update local state. Type and propPar are kept in this class's own fields in place of the
 * inherited ones.
 */
package com.galnetia.pulseflex.models;

import android.text.TextUtils;

import com.galnetia.pulseflex.manager.SLZoneManager;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SLZone extends SLSmartDevice{
    public static final String TAG =  SLZone.class.getSimpleName();
    /**
     * Values meant for zoneState; nothing in this class reads them.
     */
    public static final int ZONE_STATE_NONE = 0;
    public static final int ZONE_STATE_NEW = 1;
    public static final int ZONE_STATE_MODIFY = 2;
    public static final int ZONE_STATE_DELETE = 3;
    private String zoneName;
    private String zoneId;
    /**
     * Client count as reported by the noOfClients element; it is stored apart from the client list
     * and is not kept in step with that list's size.
     */
    private int size;
    private String ssid;
    private boolean isShow;
    private int mType;
    /**
     * Starts as a default-constructed device, so the parser and the volume methods can write to
     * and read from it before a master is set.
     */
    private SLSmartDevice mMasterSmartDevice = new SLSmartDevice();
    /**
     * This list object is never replaced: setClientSmartDevices copies into it and parsing appends
     * to it, so a reference taken from getClientSmartDevices stays current.
     */
    private ArrayList<SLSmartDevice> mClientSmartDevices = new ArrayList<SLSmartDevice>();
    private String mPropPar;
    private boolean isRenameState;
    /**
     * Written by updateZoneVolume with the requested level and by updateVoume with the sum of all
     * device volumes, so its meaning depends on which ran last.
     */
    private int volume;
    private int zoneBrightness;
    private int zoneState;
    /**
     * Separate from mClientSmartDevices and null until set; nothing else in this class uses it.
     */
    private ArrayList<SLSmartDevice> mTotalClientSmartDevices;

    public int getZoneState() {
        return zoneState;
    }

    public void setZoneState(int zoneState) {
        this.zoneState = zoneState;
    }
    
    
    public ArrayList<SLSmartDevice> getmTotalClientSmartDevices() {
        return mTotalClientSmartDevices;
    }

    public void setmTotalClientSmartDevices(ArrayList<SLSmartDevice> mTotalClientSmartDevices) {
        this.mTotalClientSmartDevices = mTotalClientSmartDevices;
    }

    public boolean isRenameState() {
        return isRenameState;
    }

    public void setRenameState(boolean isRenameState) {
        this.isRenameState = isRenameState;
    }

    public boolean isShow() {
        return isShow;
    }
    
    
    public String getPropPar() {
        return mPropPar;
    }

    /**
     * Overrides the inherited setter so the value lands in mPropPar, which the master section of
     * parseZoneInfo also writes.
     */
    @Override
    public void setPropPar(String propPar) {
        mPropPar = propPar;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * Backed by mType, so the zone's type is independent of whatever the superclass stores.
     */
    @Override
    public int getType() {
        return mType;
    }

    @Override
    public void setType(int type) {
        this.mType = type;
    }
    

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setMasterSmartDevice(SLSmartDevice masterSmartDevice) {
        mMasterSmartDevice = masterSmartDevice;
    }

    public SLSmartDevice getMasterSmartDevice() {
        return mMasterSmartDevice;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public ArrayList<SLSmartDevice> getClientSmartDevices() {
        return mClientSmartDevices;
    }
    
    public int getZoneBrightness() {
        return zoneBrightness;
    }

    public void setZoneBrightness(int zoneBrightness) {
        this.zoneBrightness = zoneBrightness;
    }

    /**
     * Passing the held list itself returns early, because clearing it first would empty the source
     * before the copy; a null argument throws at size().
     */
    public void setClientSmartDevices(ArrayList<SLSmartDevice> clientSmartDevices) {
        if (clientSmartDevices == mClientSmartDevices)
            return;
        mClientSmartDevices.clear();
        for(int i=0;i<clientSmartDevices.size();i++){
            mClientSmartDevices.add(clientSmartDevices.get(i));
        }
    }


    /**
     * Expects zonename, ssid and noOfClients elements beside a master and a clients section. Each
     * START_TAG records the element name so the following TEXT event knows what it belongs to.
     * Clients are appended to the current list, so parsing again without clearing it adds
     * duplicates. Malformed XML or a non-numeric number field throws out of this method.
     */
    public void parseZoneInfo(String zoneInfo) throws Exception{
        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        xmlPullParserFactory.setNamespaceAware(true);
        XmlPullParser pullParser = xmlPullParserFactory.newPullParser();
        pullParser.setInput(new StringReader(zoneInfo));
        int eventType = pullParser.getEventType();
        String startTag="";
        String endTag = "";
        while(eventType!=XmlPullParser.END_DOCUMENT){
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    startTag = pullParser.getName();
                    if(TextUtils.equals(startTag, "master")){
                        // The helper starts on this START_TAG and advances the shared parser
                        // through the master section's end tag before control returns here.
                        parseMasterSmartDeviceDetails(eventType,pullParser);          
                    }else if(TextUtils.equals(startTag, "clients")){
                        parseZoneClientInfo(eventType,pullParser);          
                    }
                    break;
                case XmlPullParser.END_TAG:
                     endTag = pullParser.getName();
                    // Only the close of the current element resets it, so whitespace text between
                    // elements is passed with an empty tag name, which handleZoneInfo ignores.
                    if(TextUtils.equals(startTag, endTag))
                        startTag = "";
                    break;
                case XmlPullParser.TEXT:
                    String value = pullParser.getText();
                    handleZoneInfo(startTag,value);
                break;
            }
            eventType = pullParser.next();
        }
        SLLog.d("parser", "Parser Ended");
    }
    
    /**
     * Each client element gets a fresh device that is appended to mClientSmartDevices when the
     * client closes; name, mac and propPar texts inside it fill that device, and the loop stops
     * once the clients end tag has been read.
     */
    private void parseZoneClientInfo(int eventType, XmlPullParser pullParser)throws Exception {
        String value;
        String startTag="";
        boolean isExit = false;
        SLSmartDevice device = null;
        while(!isExit){
        switch (eventType) {
        case XmlPullParser.START_TAG:
            startTag = pullParser.getName();
            if(TextUtils.equals(startTag, "client"))
                device = new SLSmartDevice();
            break;
        case XmlPullParser.END_TAG:
            String endTag = pullParser.getName();
            if(TextUtils.equals(endTag, "clients")){
                isExit = true;
            }else if(TextUtils.equals(endTag, "client")){
                mClientSmartDevices.add(device);
            }else if(TextUtils.equals(startTag, endTag))
                startTag = "";
            break;
        case XmlPullParser.TEXT:
            value = pullParser.getText();
            if(TextUtils.equals(startTag, "name")){
                device.setName(value);
            }else if(TextUtils.equals(startTag, "mac")){
                device.setMacAddress(value);
            }else if(TextUtils.equals(startTag, "propPar")){
                device.setPropPar(value);
                // Worked example: "14942467" is hex e40103, padded to 00e40103. Byte "e4" becomes
                // 11100100, giving on/off 1 and brightness 1100100 = 100; byte "03" becomes
                // 00000011, so the channel is stored as "11". Text above 2147483647 or with
                // non-digits makes Integer.parseInt throw.
                if(value != null){
                    // pad the hex form of propPar to 8 digits
                    String v = Integer.toHexString(Integer.parseInt(value));
                    int len = v.length();
                    for(int i = 0; i < 8 - len;i++){
                        v = "0" + v;
                    }
                    
                    // second byte: top bit is on/off, remaining 7 bits are brightness
                    String lightsValue= v.substring(2,4);
                    String blightsValueStr = StrToBinstr(lightsValue);
                    
                    String lightsOnOff = blightsValueStr.substring(0, 1);
                    String lightsBrightness = blightsValueStr.substring(1);
                    int iBrightness = Integer.parseInt(lightsBrightness, 2);
                    device.setBrightness(iBrightness);
                    SLLog.w(TAG, "setBrightness = " + iBrightness) ;
                    device.setOnOff(Integer.parseInt(lightsOnOff));
                    
                    // last byte: lowest 2 bits are the channel
                    String channelValue = v.substring(6, 8);
                    String bChannelValueStr = StrToBinstr(channelValue);
                    
                    String sChannel = bChannelValueStr.substring(6);
                    // The channel is kept as two binary digit characters, not converted to a
                    // number.
                    device.setChannel(sChannel);
                }
            }
            break;
        }
        eventType = pullParser.next();
        }
    }
    
    /**
     * Expands each hex digit into four bits with leading zeros, so "e4" gives "1110" + "0100"; a
     * non-hex character throws NumberFormatException.
     */
    private String StrToBinstr(String str) { 
        char[] strChar=str.toCharArray(); 
        String result=""; 
        for(int i=0;i<strChar.length;i++){ 
         String temp= Integer.toBinaryString(Integer.parseInt(String.valueOf(strChar[i]), 16));
         int len = temp.length();
         for(int j = 0;j<4 - len;j++){
             temp= "0" + temp;
         }
         result+=temp;
        } 
        return result; 
       } 

    /**
     * Tags other than these three, including the empty name left between elements, are ignored.
     */
    private void handleZoneInfo(String startTag, String value) {
        if(TextUtils.equals(startTag, "zonename")){
            zoneName = value;
        }else if(TextUtils.equals(startTag, "ssid")){
            ssid = value;
        }else if(TextUtils.equals(startTag, "noOfClients")){
            size = getIntegerValue(value);
        }
    }
    
    /**
     * Null or empty text gives 0 rather than an exception; other non-numeric text still throws
     * from Integer.parseInt.
     */
    private int getIntegerValue(String value) {
        int val = 0;
        if (!TextUtils.isEmpty(value)) {
            val = Integer.parseInt(value);
        }
        return val;
    }

    /**
     * Fills the name and MAC of the existing master device, while the master's propPar text goes
     * undecoded into the zone's mPropPar. The loop stops once the master end tag has been read.
     */
    private void parseMasterSmartDeviceDetails(int eventType, XmlPullParser pullParser) throws Exception{
        String startTag = "";
        String endTag = "";
        boolean isExit = false;
        while(!isExit){
            switch (eventType) {
            case XmlPullParser.START_TAG:
                startTag = pullParser.getName();
                SLLog.d("zone1", "StartTag:" + startTag);
                break;
            case XmlPullParser.END_TAG:
                endTag = pullParser.getName();
                if(TextUtils.equals(endTag, "master"))
                    isExit =  true;
                if(TextUtils.equals(startTag, endTag))
                    startTag = "";
                break;
            case XmlPullParser.TEXT:
                String value = pullParser.getText();
                if(TextUtils.equals(startTag, "name")){
                    mMasterSmartDevice.setName(value);
                }else if(TextUtils.equals(startTag, "mac")){
                    mMasterSmartDevice.setMacAddress(value);
                }else if(TextUtils.equals(startTag, "propPar")){
                    mPropPar = value;
                }
                break;
            }
            eventType = pullParser.next();
        }
    }

    public ArrayList<SLSmartDevice> getClientSmartDeviceList() {
        return mClientSmartDevices;
    }

    /**
     * Compares the superclass state, visibility, client and master devices, size, ssid, zone id
     * and name; volume, brightness, type, zone state, propPar and the rename flag play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        SLZone other = (SLZone) obj;
        if (isShow != other.isShow)
            return false;
        if (mClientSmartDevices == null) {
            if (other.mClientSmartDevices != null)
                return false;
        } else if (!mClientSmartDevices.equals(other.mClientSmartDevices))
            return false;
        if (mMasterSmartDevice == null) {
            if (other.mMasterSmartDevice != null)
                return false;
        } else if (!mMasterSmartDevice.equals(other.mMasterSmartDevice))
            return false;
        if (size != other.size)
            return false;
        if (ssid == null) {
            if (other.ssid != null)
                return false;
        } else if (!ssid.equals(other.ssid))
            return false;
        if (zoneId == null) {
            if (other.zoneId != null)
                return false;
        } else if (!zoneId.equals(other.zoneId))
            return false;
        if (zoneName == null) {
            if (other.zoneName != null)
                return false;
        } else if (!zoneName.equals(other.zoneName))
            return false;
        return true;
    }

    public int getVolume() {
        return volume;
    }
    public void setVolume(int volume){
        this.volume = volume;
    }
    /**
     * Stores the sum, not the average, of master and client volumes: with master 30 and clients 40
     * and 50, volume becomes 120.
     */
    private void updateVoume() {
        int currrentVol = mMasterSmartDevice.getVolume();
        for(SLSmartDevice speaker : mClientSmartDevices){
            currrentVol += speaker.getVolume();
        }
        volume = currrentVol;
    }


    public void sendSpeakerVolume(int vol) {
        
    }

    /**
     * Sends a zone-wide change as the difference between the requested level and the integer
     * average of current device volumes: master 30 and clients 40 and 50 average 40, so vol 60
     * sends +20 with an empty MAC. The devices' stored volumes are not changed here; volume holds
     * the requested level, and the manager's status is returned.
     */
    public int updateZoneVolume(int vol) {
        int currrentVol = mMasterSmartDevice.getVolume();
        volume = vol;
        for(SLSmartDevice speaker : mClientSmartDevices){
            currrentVol += speaker.getVolume();
        }
        currrentVol /= (mClientSmartDevices.size() + 1);
        int stat = SLZoneManager.getInstance().setZoneVolume(mMasterSmartDevice.getUuid(),true,"",vol - currrentVol);
        SLLog.d("vol", "setZoneVolume stat:" + stat);
        notifieUpdation();
        return stat;
    }
    private void notifieUpdation() {
        SLLog.e(TAG, "notifieUpdation is call, invalide");
    }

    /**
     * Sends one speaker's change as a delta from its stored volume, so 40 to 55 sends 15 with its
     * MAC. It then records the new level on the speaker and recomputes the zone total whatever
     * status the manager returned.
     */
    public int updateSpeakerVolume(SLSmartDevice speaker, int vol) {
        int currrentVol = vol - speaker.getVolume();
        int stat = SLZoneManager.getInstance().setZoneVolume(mMasterSmartDevice.getUuid(),false,speaker.getMacAddress(),currrentVol);
        SLLog.d("vol", "Vol:" + vol + "SpeakerVol:" + speaker.getVolume() + "VolDelta:" +  currrentVol +   "setZoneClientVolume stat:" + stat);
        speaker.setVolume(vol);
        updateVoume();
        notifieUpdation();
        return stat;
    }

    @Override
    public String toString() {
        return "SLZone [zoneName=" + zoneName + ", zoneId=" + zoneId + ", ssid=" + ssid + ", mMasterSmartDevice="
                + mMasterSmartDevice + ", mClientSmartDevices=" + mClientSmartDevices + "]";
    }

    /**
     * Integer average of master and client volumes, truncated: 30, 40 and 51 give 121 / 3 = 40.
     * With no clients it returns the master's volume.
     */
    public int getZoneVolume() {
        int vol = mMasterSmartDevice.getVolume();
        for(SLSmartDevice speaker : mClientSmartDevices){
            vol += speaker.getVolume();
        }
        return vol/(mClientSmartDevices.size() + 1);
    }

    
}
