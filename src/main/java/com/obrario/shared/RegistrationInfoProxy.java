/*
 * Value pairing a device id with its registration id; RegistrationInfoRequest binds one as the
 * instance for register or unregister.
 */
package com.obrario.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

@ProxyForName(value = "com.obrario.server.RegistrationInfo")
public interface RegistrationInfoProxy extends ValueProxy {
	String getDeviceId();

	void setDeviceId(String deviceId);

	String getDeviceRegistrationId();

	void setDeviceRegistrationId(String deviceRegId);
}
