/*
 * Wraps one device entry that may hold a local device, a cloud record, or both. Reads come from
 * the local device when present, then from the cloud record, and otherwise return fixed defaults
 * such as "", 0 or "-1". Each control handler picks a path by kind: a zone acts through its master
 * device, a zone member (isFromZone) acts through the zone or is skipped, and a single device acts
 * directly. Local commands go through SLLocalCommandHelper, and only brightness falls back to
 * SLCloudCommandHelper. reName2Show rebuilds a display name from a scene name and the last two MAC
 * parts.
 */
package com.galnetia.pulseflex.models;

import android.text.TextUtils;

import com.galnetia.pulseflex.command.SLSmartDeviceBrightnessCommand;
import com.galnetia.pulseflex.command.SLSmartDeviceChannelCommand;
import com.galnetia.pulseflex.command.SLSmartDeviceEQCommand;
import com.galnetia.pulseflex.command.SLSmartDeviceKeepBrightnessCommand;
import com.galnetia.pulseflex.command.SLSmartDeviceVolumeCommand;
import com.galnetia.pulseflex.command.SLZoneBrightnessCommand;
import com.galnetia.pulseflex.command.SLZoneToDeviceBrightnessCommand;
import com.galnetia.pulseflex.manager.SLCloudCommandHelper;
import com.galnetia.pulseflex.manager.SLLocalCommandHelper;
import com.galnetia.pulseflex.task.SLSetLedBrightnessTask;
import com.galnetia.pulseflex.ui.SLMediaController;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class SLDevice {

    public static final int TAG_IN_DEVICE = 1;
    public static final int TAG_IN_FREE = 2;

    private static final String TAG = SLDevice.class.getSimpleName();
    private SLCloudDevice mCloudDevice;
    private SLSmartDevice mLocalDevice;
    private boolean isFromZone;
    /**
     * Stored kind flag; isZone() falls back to it only when both the local device and the cloud
     * record are null.
     */
    private boolean isZone;
    /**
     * Among the handlers, only handleBrightnessSeek uses this flag, to choose between the master
     * and slave brightness commands.
     */
    private boolean isMaster;
    private long sceneId;
    /**
     * Zone this member belongs to, set through setZone. Slave brightness commands receive it, and
     * handleSoundChannel reads its master for a member, so it must be set before a channel change
     * on a device built with isFromZone true.
     */
    private SLZone zone;
    /**
     * 先前的属性
     */
    private int originalTag;
    /**
     * Keeps its own list object; setZoneDevices copies elements into it, and both accessors lock
     * on this instance.
     */
    private ArrayList<SLDevice> mZoneDevices = new ArrayList<SLDevice>();

    /**
     * @param mCloudDevice
     * @param mLocalDevice
     */
    public SLDevice(SLCloudDevice mCloudDevice, SLSmartDevice mLocalDevice) {
        super();
        this.mCloudDevice = mCloudDevice;
        this.mLocalDevice = mLocalDevice;
        // The zone flag comes from the local device type when there is one, otherwise from the
        // cloud group flag, where 1 means zone. With no local device, mCloudDevice must be
        // non-null or getIsGroup throws NullPointerException.
        if (mLocalDevice != null) {
            if (mLocalDevice instanceof SLZone) {
                isZone = true;
            } else {
                isZone = false;
            }
        } else {
            if (mCloudDevice.getIsGroup() == 1) {
                isZone = true;
            } else {
                isZone = false;
            }
        }
    }

    /**
     * @param mCloudDevice
     * @param mLocalDevice
     * @param isFromZone
     * @param isMaster
     */
    public SLDevice(SLCloudDevice mCloudDevice, SLSmartDevice mLocalDevice, boolean isFromZone,
            boolean isMaster) {
        // Leaves the isZone field false, so isZone() on an object built here reports false when
        // both devices are null.
        super();
        this.mCloudDevice = mCloudDevice;
        this.mLocalDevice = mLocalDevice;
        this.isFromZone = isFromZone;
        this.isMaster = isMaster;
    }
    
    public int getOriginalTag() {
        return originalTag;
    }

    public void setOriginalTag(int originalTag) {
        this.originalTag = originalTag;
    }

    /**
     * SLCloudDevice setter
     * 
     * @param mCloudDevice
     *            the mCloudDevice to set
     */
    public void setCloudDevice(SLCloudDevice mCloudDevice) {
        this.mCloudDevice = mCloudDevice;
    }

    /**
     * SLCloudDevice getter
     * 
     * @return the mCloudDevice
     */
    public SLCloudDevice getCloudDevice() {
        return mCloudDevice;
    }

    /**
     * SLSmartDevice setter
     * 
     * @param mLocalDevice
     *            the mLocalDevice to set
     */
    public void setLocalDevice(SLSmartDevice mLocalDevice) {
        this.mLocalDevice = mLocalDevice;
    }

    /**
     * SLSmartDevice getter
     * 
     * @return the mLocalDevice
     */
    public SLSmartDevice getLocalDevice() {
        // Attaches the SLMediaController singleton as the music switch listener the first time the
        // local device is read without one, so callers of this getter get a device wired to the
        // controller. This class's own methods read the field directly and skip this step.
        if (mLocalDevice != null){
            if(mLocalDevice.getOnMusicSwitchListener() == null){
                mLocalDevice.setMusicSwitchListener(SLMediaController.getInstance());
            }
        }
        return mLocalDevice;
    }

    /**
     * mZoneDevice getter
     * 
     * @return
     */
    public synchronized ArrayList<SLDevice> getZoneDevices() {
        return mZoneDevices;
    }

    /**
     * mZoneDevice setter
     * 
     * @param mZoneDevices
     */
    public synchronized void setZoneDevices(ArrayList<SLDevice> mZoneDevices) {

        // Copies the elements in, so a reference returned earlier by getZoneDevices sees the new
        // contents.
        this.mZoneDevices.clear();
        this.mZoneDevices.addAll(mZoneDevices);

    }

    /**
     * isZone setter
     * 
     * @param isZone
     *            true or false
     */
    public void setIsZone(boolean isZone) {
        this.isZone = isZone;
    }

    /**
     * isZone getter
     * 
     * @return true or false
     */
    public boolean isZone() {
        // Decides from the current device types rather than the stored flag: first a local SLZone,
        // then a cloud SLCloudZone. The stored flag is used only when neither device is set.
        boolean isZone = true;
        if (mLocalDevice != null) {
            isZone = mLocalDevice instanceof SLZone ? true : false;
        } else if (mCloudDevice != null) {
            isZone = mCloudDevice instanceof SLCloudZone ? true : false;
        } else {
            isZone = this.isZone;
        }
        return isZone;
    }

    /**
     * isMaster getter
     * 
     * @return true or false
     */
    public boolean isMaster() {
        return isMaster;
    }

    /**
     * isFromZone getter
     * 
     * @return true or false
     */
    public boolean isFromZone() {
        return isFromZone;
    }

    /**
     * zone getter
     * 
     * @return zone
     */
    public SLZone getFromZone() {
        return zone;
    }

    /**
     * 获取Mac Address
     * 
     * @return
     */
    public String getMacAddress() {
        // A zone reports its master device's MAC, while a cloud-only entry reports its uuid, so
        // the result is not always a MAC. Returns an empty string when neither device is set.
        if (mLocalDevice != null) {
            return mLocalDevice instanceof SLZone ? ((SLZone) mLocalDevice).getMasterSmartDevice()
                    .getMacAddress() : mLocalDevice.getMacAddress();
        } else if (mCloudDevice != null) {
            return mCloudDevice.getUuid();
        } else {
            return "";
        }
    }

    public void setTempname() {
        // Promotes a pending non-empty temporary name to the real name and resets the temporary
        // name to empty. Zones, and devices with no pending name, are left unchanged.
        if (mLocalDevice != null && !(mLocalDevice instanceof SLZone)) {
            if (mLocalDevice.getTempName() != null
                    && !TextUtils.isEmpty(mLocalDevice.getTempName())) {
                mLocalDevice.setName(mLocalDevice.getTempName());
                mLocalDevice.setTempName("");
            }
        }

    }

    /**
     * 获取Name
     * 
     * @return
     */
    public String getName() {
        if (mLocalDevice != null) {
            // Name priority: the zone name for a local zone, then a non-empty temporary name, then
            // the device name, then the cloud name; an empty string when nothing is set.
            return mLocalDevice instanceof SLZone ? ((SLZone) mLocalDevice).getZoneName()
                    : mLocalDevice.getTempName() != null
                            && !TextUtils.isEmpty(mLocalDevice.getTempName()) ? mLocalDevice
                            .getTempName() : mLocalDevice.getName();
        } else if (mCloudDevice != null) {
            return mCloudDevice instanceof SLCloudZone ? ((SLCloudZone) mCloudDevice).getName()
                    : mCloudDevice.getName();
        } else {
            return "";
        }
    }

    /**
     * A zone reports its zone brightness and a single device its own; 0 when neither device is
     * set.
     */
    public int getBrightness() {
        if (mLocalDevice != null) {
            return mLocalDevice instanceof SLZone ? ((SLZone) mLocalDevice).getZoneBrightness()
                    : mLocalDevice.getBrightness();
        } else if (mCloudDevice != null) {
            return mCloudDevice instanceof SLCloudZone ? ((SLCloudZone) mCloudDevice)
                    .getZoneBrightness() : mCloudDevice.getBrightness();
        } else {
            return 0;
        }
    }
    
    /**
     * The EQ value comes only from the local device; "-1" means none is available.
     */
    public String getEQValue() {
        if (mLocalDevice != null) {
            return mLocalDevice instanceof SLZone ? ((SLZone) mLocalDevice).getEQValue()
                    : mLocalDevice.getEQValue();
        }else{
            return "-1";
        }
    }
    
    public long getSceneId() {
        return sceneId;
    }

    /**
     * Channel string from the local device or zone; "-1" without a local device.
     */
    public String getSoundChannel() {
        if (mLocalDevice != null) {
            return mLocalDevice instanceof SLZone ? ((SLZone) mLocalDevice).getChannel()
                    : mLocalDevice.getChannel();
        }else{
            return "-1";
        }
    }

    public int getCurState() {
        if (mLocalDevice != null) {
            return mLocalDevice instanceof SLZone ? ((SLZone) mLocalDevice).getCurState()
                    : mLocalDevice.getCurState();
        }
        // -1 means there is no local device; the cloud record is not consulted.
        return -1;
    }

    /**
     * A zone reports its master's volume and a standalone device reports its own. A zone member or
     * a cloud-only entry reports 0, in line with handleVolumeSeek, which sends nothing for
     * members.
     */
    public int getVolume() {
        if (mLocalDevice != null) {
            if (mLocalDevice instanceof SLZone) {
                return ((SLZone) mLocalDevice).getMasterSmartDevice().getVolume();
            } else if (!isFromZone) {
                return mLocalDevice.getVolume();
            }
        }
        return 0;
    }

    public void setZone(SLZone z) {
        this.zone = z;
    }

    public void setSceneId(long sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Writes the state into the local device or zone; without a local device the call does
     * nothing.
     */
    public void setCurState(int state) {
        if (mLocalDevice != null) {
            if (mLocalDevice instanceof SLZone) {
                ((SLZone) mLocalDevice).setCurState(state);
            } else {
                mLocalDevice.setCurState(state);
            }
        }
    }

    public void handleBrightnessSeek(int brightness, boolean over,
            SLSmartDeviceBrightnessCommand.OnSetBrightnessCommandListener onSetBrightnessCommandListener,
            SLSetLedBrightnessTask.SetLedBrightnessFinish setLedBrightnessFinish,
            SLZoneBrightnessCommand.OnSetZoneBrightnessCommandListener setZoneBrightnessListener,
            SLZoneToDeviceBrightnessCommand.OnSetZoneToDeviceBrightnessCommandListener setZoneToDeviceBrightnessListener) {

        // Routes a brightness change by kind: a zone through its master, a zone member through the
        // master or slave command (slaves also receive the zone), and a single device directly.
        // Each path gets only its matching listener and ignores the others, and the over flag is
        // passed through unchanged.
        if (mLocalDevice != null) {

            if (mLocalDevice instanceof SLZone) {
                SLLocalCommandHelper.getInstance().brightnessCommandZone(
                        ((SLZone) mLocalDevice).getMasterSmartDevice(), brightness, over,
                        setZoneBrightnessListener);

            } else if (isFromZone) {
                if (isMaster) {
                    SLLocalCommandHelper.getInstance().brightnessCommandMaster(mLocalDevice,
                            brightness, over, setZoneToDeviceBrightnessListener);
                } else {
                    SLLocalCommandHelper.getInstance().brightnessCommandSlave(mLocalDevice, zone,
                            brightness, over, setZoneToDeviceBrightnessListener);
                }

            } else {
                SLLocalCommandHelper.getInstance().brightnessCommandSingleLight(mLocalDevice,
                        brightness, over, onSetBrightnessCommandListener);
            }

        } else {
            // 如果本地没有设备，就使用远程去设置亮度。
            SLLog.e(TAG, "mLocalDevice == null##");
            // Cloud-only fallback; with no cloud record either, the call only logs and returns.
            if (mCloudDevice == null) {
                SLLog.e("hxx0224", "[handleBrightnessSeek]mCloudDevice == null");
                return;
            } else {
                // The cloud command data differs by kind. With brightness 60, a zone sends
                // "brightness,60", a member with uuid U sends "uuid,U;brightness,60", and a single
                // device sends its stored group data. Brightness and the group flag are also
                // passed as strings, such as "60" and "1".
                if (mCloudDevice instanceof SLCloudZone) {
                    SLCloudCommandHelper.getInstance().brightnessCommand((SLCloudZone) mCloudDevice,
                            brightness + "",
                            ((SLCloudZone) mCloudDevice).getIsGroup() + "",
                            "brightness," + brightness, setLedBrightnessFinish);

                } else {
                    if (isFromZone) {
                        SLCloudCommandHelper.getInstance().brightnessCommand(mCloudDevice,
                                brightness + "",
                                ((mCloudDevice).getIsGroup() + ""),
                                "uuid," + mCloudDevice.getUuid() + ";" + "brightness," + brightness,
                                setLedBrightnessFinish);
                    } else {
                        SLCloudCommandHelper.getInstance().brightnessCommand(mCloudDevice,
                                brightness + "",
                                ((mCloudDevice).getIsGroup() + ""),
                                (mCloudDevice).getGroupData(), setLedBrightnessFinish);
                    }
                }

            }

        }
    }

    public void handleVolumeSeek(int value,
            SLSmartDeviceVolumeCommand.OnSetVolumeCommandListener onSetVolumeCommandListener) {
        // Only a zone (through its master, with the zone flag true) or a standalone device gets a
        // volume command; zone members and cloud-only entries are ignored.
        if (mLocalDevice != null) {

            if (mLocalDevice instanceof SLZone) {
                SLLocalCommandHelper.getInstance().volumeCommand(
                        ((SLZone) mLocalDevice).getMasterSmartDevice() ,
                        true, value, onSetVolumeCommandListener);
            } else if (!isFromZone) {
                SLLocalCommandHelper.getInstance().volumeCommand(mLocalDevice , false, value,
                        onSetVolumeCommandListener);
            }
        }
    }

    public void handleKeepBrightness(boolean keep,
            SLSmartDeviceKeepBrightnessCommand.OnSetKeepBrightnessCommandListener onSetKeepBrightnessCommandListener) {
        // Same routing as volume; the second argument is 1 for a zone master and 0 for a single
        // device.
        if (mLocalDevice != null) {
            if (mLocalDevice instanceof SLZone) {
                SLLocalCommandHelper.getInstance().keepBrightness(
                        ((SLZone) mLocalDevice).getMasterSmartDevice(), 1, keep,
                        onSetKeepBrightnessCommandListener);
            } else if (!isFromZone) {
                SLLocalCommandHelper.getInstance().keepBrightness(mLocalDevice,
                        0, keep, onSetKeepBrightnessCommandListener);
            }
        }
    }

    public void handleEQ(int type, SLSmartDeviceEQCommand.OnSetEQCommandListener onSetEQCommandListener) {
        // Same routing as volume, with the zone flag passed as the first argument.
        if (mLocalDevice != null) {
            if (mLocalDevice instanceof SLZone) {
                SLLocalCommandHelper.getInstance().EQCommand(true,
                        ((SLZone) mLocalDevice).getMasterSmartDevice(),
                        type, onSetEQCommandListener);
            } else if (!isFromZone) {
                SLLocalCommandHelper.getInstance().EQCommand(false,
                        mLocalDevice, type, onSetEQCommandListener);
            }
        }
    }

    public void handleSoundChannel(int channel,
            SLSmartDeviceChannelCommand.OnSetChannelCommandListener onSetChannelCommandListener) {
    	SLLog.d("zc", "in handleSoundChannel channel = " + channel);
        if (mLocalDevice != null) {

            // A zone both sends the command and caches the channel through its master device.
            if (mLocalDevice instanceof SLZone) {


            	SLLog.d("zc", "in zone channel = " + channel + " ; Name = " + ((SLZone) mLocalDevice).getMasterSmartDevice().getName());
                SLLocalCommandHelper.getInstance().ChannelCommand(
                        ((SLZone) mLocalDevice).getMasterSmartDevice().getUuid(),((SLZone) mLocalDevice).getMasterSmartDevice(),
                        channel, onSetChannelCommandListener);
                // The command is sent first and the channel is cached afterwards: 0, 1 and 2 map
                // to "00", "01" and "10". Any other value is still sent but leaves the cached
                // channel unchanged.
                switch (channel) {
                case 0:
                    ((SLZone) mLocalDevice).getMasterSmartDevice().setChannel("00");
                    break;
                case 1:
                    ((SLZone) mLocalDevice).getMasterSmartDevice().setChannel("01");
                    break;
                case 2:
                    ((SLZone) mLocalDevice).getMasterSmartDevice().setChannel("10");
                    break;

                default:
                    break;
                }

            } else {

            	SLLog.d("zc", "handleSoundChannel is not zone");
                // A standalone device is addressed by its own uuid.
                if (!isFromZone) {
                    SLLocalCommandHelper.getInstance().ChannelCommand(mLocalDevice.getUuid(),mLocalDevice,
                            channel, onSetChannelCommandListener);
                }
                // 组内设备使用组主设备的uuid
                else {
                    // zone must have been set through setZone before a member reaches this line,
                    // or getMasterSmartDevice is called on null.
                    SLLocalCommandHelper.getInstance().ChannelCommand(
                            zone.getMasterSmartDevice().getUuid(), mLocalDevice, channel,
                            onSetChannelCommandListener);
                }
                // Unlike the zone branch, this updates the device's own cached channel, for
                // members too.
                switch (channel) {
                case 0:
                	 mLocalDevice.setChannel("00");
                     break;
                case 1:
                    mLocalDevice.setChannel("01");
                    break;
                case 2:
                    mLocalDevice.setChannel("10");
                    break;

                 default:
                     break;
     
                }
            	
            }
        }

    }
    
	/**
	 * Renames a device for display as the scene name plus the second-to-last and last
	 * colon-separated MAC parts; for example, scene "Hall" with MAC "AA:BB:CC:DD:EE:FF" gives
	 * "Hall_EE_FF". A null device returns null, and a null scene, empty name or empty MAC returns
	 * the device untouched.
	 */
	public static SLDevice reName2Show(SLScene mScene, SLDevice mDev) {
		if (mDev == null) {
			return null;
		}
		if (mScene == null) {
			return mDev;
		}
		if (TextUtils.isEmpty(mDev.getName())) {
			return mDev;
		}
		if (TextUtils.isEmpty(mDev.getMacAddress())) {
			return mDev;
		}
		// A cloud-only entry's MAC is its uuid; with no colon the split gives one part and no
		// rename happens.
		String[] temstr = mDev.getMacAddress().split(":");
		if (temstr.length >= 2) {
			String temstrname = temstr[temstr.length - 2];
			String tmpNewName = mScene.getName() + "_" + temstrname + "_" + temstr[temstr.length - 1];

			// The first check compares against getName, which may return a temporary name. The
			// second compares against the stored name of whichever device is present, and the
			// local device wins when both exist.
			if (!tmpNewName.equals(mDev.getName())) {
				if (mDev.getLocalDevice() != null) {

					if (!tmpNewName.equals(mDev.getLocalDevice().getName())) {
						mDev.getLocalDevice().setName(tmpNewName);
					}
				} else if (mDev.getCloudDevice() != null) {
					if (!tmpNewName.equals(mDev.getCloudDevice().getName())) {
						mDev.getCloudDevice().setName(tmpNewName);
					}
				}
			}
		}
		return mDev;
	}
}
