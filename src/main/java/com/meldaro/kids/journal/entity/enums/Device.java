/*
 * Lists screen sizes as name, width and height, each flagged designer-only or not. Build devices
 * are those not designer-only. Active devices are build devices whose public isEnabled flag is
 * still true, kept in declaration order.
 */
package com.meldaro.kids.journal.entity.enums;

import com.meldaro.kids.journal.util.CollectionUtils;
import com.meldaro.kids.journal.util.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum Device {

	ANDROID_SUPER_SMALL("Super small", 320, 240, false),
	ANDROID_SMALL("iPhone/Android small", 480, 320, false),
	ANDROID("Android", 800, 480, false),
	IPHONE_4("iPhone 4", 960, 640, false),
	IPHONE_5("iPhone 5", 1136, 640, false),
	IPAD("iPad", 1024, 768, false),
	WINDOWS_PHONE("WindowsPhone", 1280, 720, false),
	ANDROID_XLARGE_2("Android xlarge 2", 1280, 752, false),
	WINDOWS_PHONE_2("WindowsPhone (2)", 1280, 768, false),
	ANDROID_XLARGE("Android xlarge", 1280, 800, false),
	PC("PC", 1280, 1024, false),
	WINDOWS_8("Windows 8", 1366, 768, false),
	DESKTOP("Desktop", 1920, 1080, false),
	IPHONE_X("iPhone X (preview only)", 2436, 1125, true),
	ANDROID_WIDE("Android Wide (preview only)", 2160, 1080, true),
	IPAD_4("iPad 3/4", 2048, 1536, false),
	WINDOWS_8_2("Windows 8 (2)", 2560, 1440, false),
	NEXUS_10("Nexus 10", 2560, 1600, false);

	/**
	 * A fixed subset of constants, independent of isEnabled and designerOnly.
	 */
	public static final List<Device> win8Devices = Arrays.asList(Device.IPAD,
			Device.WINDOWS_8, Device.ANDROID_XLARGE, Device.DESKTOP,
			Device.WINDOWS_8_2);

	public String name;
	public int width;
	public int height;
	/**
	 * Mutable state on enum singletons, so a change is seen process-wide by getActiveDevices and
	 * getNumberOfActiveDevices.
	 */
	public boolean isEnabled = true;

	private boolean designerOnly;

	Device(String name, int width, int height, boolean designerOnly) {
		this.name = name;
		this.width = width;
		this.height = height;
		this.designerOnly = designerOnly;
	}

	public static Device[] getActiveDevices() {
		List<Device> devices = new ArrayList<Device>();
		List<Device> buildDevices = getBuildDevices();
		for (Device device : buildDevices) {
			if (device.isEnabled) {
				devices.add(device);
			}
		}
		return devices.toArray(new Device[0]);
	}

	public static List<Device> getBuildDevices() {
		return CollectionUtils.filter(Arrays.asList(Device.values()),
				new Predicate<Device>() {
					@Override
					public boolean apply(Device device) {
						return !device.designerOnly;
					}
				});
	}

	public static Device getDefaultDevice() {
		return ANDROID;
	}

	/**
	 * Counts the same set getActiveDevices returns, without building an array.
	 */
	public static int getNumberOfActiveDevices() {
		int result = 0;
		List<Device> devices = getBuildDevices();
		for (Device device : devices) {
			if (device.isEnabled) {
				result++;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		// ANDROID prints as "Android (800x480)". The public name field does not affect
		// Enum.name(), so valueOf still expects the constant identifier.
		return name + " (" + width + "x" + height + ")";
	}

}
