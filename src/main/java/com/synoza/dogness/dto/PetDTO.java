/*
 * A Serializable model of one pet and its tracking device, holding profile data, device readings,
 * bark-control settings, geofence values and several status strings. The no-argument constructor
 * gives most fields non-null defaults. The seventeen-argument constructor sets only those fields
 * and leaves the rest at Java defaults. setPetDTO copies most fields from another instance in
 * place, so anything holding this object sees the new values. Two methods reach outside the bean:
 * setPetType reads MainActivity.sortModels and calls DeviceManager to fill a TextView, and getAge
 * works out the age from birthday through DateUtil each time it is called.
 */
package com.synoza.dogness.dto;

import android.content.Context;
import android.widget.TextView;

import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.util2.DateUtil;

import java.io.Serializable;

public class PetDTO implements Serializable {
    private long id;
    private long owner;
    private String name;
    private String gender;
    private String pet_type;
    private String weight;
    private String relationship;
    private int steps_count;
    private int power;
    private int data_usage;
    private String avator;
    private String qr_code;
    private String device_ip;
    private String location;
    /**
     * Both setPetStatus and setPetStaus write this field with the same effect.
     */
    private int petStatus;
    private int data;
    private String led;
    private String track;
    /**
     * These start and stop values are long. The no-argument constructor sets both to
     * 12*60*60*1000, which is 43,200,000 in int arithmetic (well below the int limit) before it is
     * widened to long.
     */
    private long stop_barking_start;
    private long stop_barking_stop;
    private String stop_barking_threshold;
    private String stop_barking_status;
    private String fance;
    /**
     * Neither setPetDTO nor the long constructor sets this field or fance_positon, so both keep
     * whatever value this instance already had.
     */
    private String fance_distance;// 地理围栏
    private String fance_positon;// 地理围栏
    private long deadline;
    /**
     * No constructor assigns ring, so it stays null until setRing runs, and setPetDTO does not
     * copy it.
     */
    private String ring;
    /**
     * No constructor assigns chr, so it reads 0 until setChr runs or setPetDTO copies it.
     */
    private int chr;// 充电状态
    private String history_steps_count;// 历史运动日志

    private String status_;

    private long birthday;
    /**
     * Set at declaration, so both constructors start it at 0. setPetDTO leaves it unchanged.
     */
    private double dDistance = 0;
    /**
     * findDevice is null after either constructor. productId, fwVer and sig are set only by the
     * no-argument constructor. setPetDTO copies none of these four.
     */
    private String findDevice;
    private String productId;
    private String fwVer;
    private int sig;

    /**
     * Fills every String field except ring and findDevice with a non-null value, so code that
     * reads them after this constructor does not meet null. Numeric fields that are not listed,
     * such as chr, stay at 0.
     */
    public PetDTO() {
        this.id = 0;
        this.owner = 0;
        this.name = "";
        this.gender = "male";
        this.pet_type = "";
        this.weight = "2.01";
        this.relationship = "";
        this.steps_count = 0;
        this.power = 0;
        this.data_usage = 0;
        this.avator = "";
        this.qr_code = "";
        this.device_ip = "";
        this.location = "";
        this.petStatus = 0;
        this.data = 0;
        this.led = "stop";
        this.track = "off";
        // 12*60*60*1000 gives 43,200,000. The stop time below uses the same value, so the start
        // and stop times are equal by default.
        this.stop_barking_start = 12*60*60*1000;
        this.stop_barking_stop = 12*60*60*1000;
        this.stop_barking_threshold = "low";
        this.stop_barking_status = "0";
        this.fance = "";
        this.fance_distance = "0";
        // Stored as text; this class never turns it into a number.
        this.fance_positon = "541";
        this.deadline = 0;
        this.history_steps_count = "";
        this.status_ = "off";
        this.birthday = 0;
        this.productId = "";
        this.fwVer = "";
        this.sig = 0;
    }

    /**
     * Sets exactly the seventeen fields it takes. location, led, track, stop_barking_threshold,
     * fance, fance_distance, fance_positon, ring, history_steps_count, status_, findDevice,
     * productId and fwVer remain null. data, deadline, chr, birthday and sig remain 0. Code that
     * reads those strings after this constructor needs null checks or earlier setter calls.
     */
    public PetDTO(long id, long owner, String name, String gender, String pet_type, String weight, String relationship, int steps_count, int data_usage, String avator, String qr_code, String device_ip, long stop_barking_start, long stop_barking_stop, int petStatus, String stop_barking_status,int power) {
        this.id = id;
        this.owner = owner;
        this.name = name;
        this.gender = gender;
        this.pet_type = pet_type;
        this.weight = weight;
        this.relationship = relationship;
        this.steps_count = steps_count;
        this.data_usage = data_usage;
        this.avator = avator;
        this.qr_code = qr_code;
        this.device_ip = device_ip;
        this.stop_barking_start = stop_barking_start;
        this.stop_barking_stop = stop_barking_stop;
        this.petStatus = petStatus;
        this.stop_barking_status = stop_barking_status;
        this.power = power;
    }

    /**
     * Copies 28 fields from the argument into this instance and replaces their current values.
     * fance_distance, fance_positon, ring, dDistance, findDevice, productId, fwVer and sig are not
     * copied, so they keep this object's old values. A null argument throws NullPointerException
     * at the first getter call. String fields share references with the source, which is harmless
     * because Java strings are immutable.
     */
    public void setPetDTO(PetDTO petDTO) {
        this.id = petDTO.getId();
        this.owner = petDTO.getOwner();
        this.name = petDTO.getName();
        this.gender = petDTO.getGender();
        this.pet_type = petDTO.getPet_type();
        // Reads the field directly instead of calling getWeight(). Because both live in this
        // class, the result is the same.
        this.weight = petDTO.weight;
        this.relationship = petDTO.getRelationship();
        this.steps_count = petDTO.getSteps_count();
        this.power = petDTO.getPower();
        this.data_usage = petDTO.getData_usage();
        this.avator = petDTO.getAvator();
        this.qr_code = petDTO.getQr_code();
        this.device_ip = petDTO.getDevice_ip();
        this.location = petDTO.getLocation();
        this.petStatus = petDTO.getPetStatus();
        this.data = petDTO.getData();
        this.led = petDTO.getLed();
        this.track = petDTO.getTrack();
        this.stop_barking_start = petDTO.getStop_barking_start();
        this.stop_barking_stop = petDTO.getStop_barking_stop();
        this.stop_barking_threshold = petDTO.getStop_barking_threshold();
        this.stop_barking_status = petDTO.getStop_barking_status();
        this.fance = petDTO.getFance();
        this.deadline = petDTO.getDeadline();
        this.history_steps_count = petDTO.getHistory_steps_count();
        this.chr = petDTO.getChr();
        this.status_ = petDTO.getStatus_();
        this.birthday = petDTO.getBirthday();
    }

    public String getStop_barking_threshold() {
        return stop_barking_threshold;
    }

    public void setStop_barking_threshold(String stop_barking_threshold) {
        this.stop_barking_threshold = stop_barking_threshold;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStop_barking_status() {
        return stop_barking_status;
    }

    public void setStop_barking_status(String stop_barking_status) {
        this.stop_barking_status = stop_barking_status;
    }

    public void setPetStatus(int petStatus) {
        this.petStatus = petStatus;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPet_type() {
        return pet_type;
    }

    public void setPet_type(String pet_type) {
        this.pet_type = pet_type;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public int getSteps_count() {
        return steps_count;
    }

    public void setSteps_count(int steps_count) {
        this.steps_count = steps_count;
    }

    public int getData_usage() {
        return data_usage;
    }

    public void setData_usage(int data_usage) {
        this.data_usage = data_usage;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getDevice_ip() {
        return device_ip;
    }

    public void setDevice_ip(String device_ip) {
        this.device_ip = device_ip;
    }

    public long getStop_barking_start() {
        return stop_barking_start;
    }

    public void setStop_barking_start(long stop_barking_start) {
        this.stop_barking_start = stop_barking_start;
    }

    public long getStop_barking_stop() {
        return stop_barking_stop;
    }

    public void setStop_barking_stop(long stop_barking_stop) {
        this.stop_barking_stop = stop_barking_stop;
    }

    public int getPetStatus() {
        return petStatus;
    }

    /**
     * Has the same effect as setPetStatus above, so callers may use either one.
     */
    public void setPetStaus(int petStatus) {
        this.petStatus = petStatus;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getLed() {
        return led;
    }

    public void setLed(String led) {
        this.led = led;
    }

    public String getFance() {
        return fance;
    }

    public void setFance(String fance) {
        this.fance = fance;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public String getRing() {
        return ring;
    }

    public void setRing(String ring) {
        this.ring = ring;
    }

    public String getHistory_steps_count() {
        return history_steps_count;
    }

    public void setHistory_steps_count(String history_steps_count) {
        this.history_steps_count = history_steps_count;
    }

    public int getChr() {
        return chr;
    }

    public void setChr(int chr) {
        this.chr = chr;
    }

    public String getFance_distance() {
        return fance_distance;
    }

    public void setFance_distance(String fance_distance) {
        this.fance_distance = fance_distance;
    }

    public String getFance_positon() {
        return fance_positon;
    }

    public void setFance_positon(String fance_positon) {
        this.fance_positon = fance_positon;
    }

    /**
     * Writes nothing to this object. It only routes pet_type to a TextView. When
     * MainActivity.sortModels is empty, refreshType is called whether isShow is true or false.
     * When the list has entries, showType runs only if isShow is true, so a loaded list with
     * isShow false makes no call. The size() call needs sortModels to be non-null.
     */
    public void setPetType(Context context, TextView tvType, boolean isShow) {
        if (MainActivity.sortModels.size() < 1) {
            DeviceManager.getInstance().refreshType(context, tvType, this.pet_type, isShow);
        } else if (isShow) {
            DeviceManager.getInstance().showType(tvType, this.pet_type);
        }
    }

    public String getStatus_() {
        return status_;
    }

    public void setStatus_(String status_) {
        this.status_ = status_;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    /**
     * Worked out on each call from birthday through DateUtil.calculateAge and never stored.
     * birthday defaults to 0 after both constructors.
     */
    public int getAge() {
        return DateUtil.calculateAge(birthday);
    }

    public double getdDistance() {
        return dDistance;
    }

    public void setdDistance(double dDistance) {
        this.dDistance = dDistance;
    }

    public String getFindDevice() {
        return findDevice;
    }

    public void setFindDevice(String findDevice) {
        this.findDevice = findDevice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public int getSig() {
        return sig;
    }

    public void setSig(int sig) {
        this.sig = sig;
    }
}
