/*
 * Holds a product code and a region code, both set in the constructor and changeable later through
 * setters.
 */
package com.galnetia.pulseflex.info;

public class SLSearchFirmwareInfo {
	private String productCode;
	private String regionCode;

	public SLSearchFirmwareInfo(String productCode, String regionCode) {
		this.productCode = productCode;
		this.regionCode = regionCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	@Override
	public String toString() {
		// Only productCode is printed; regionCode is left out.
		return "SLSearchFirmwareInfo [productCode=" + productCode + "]";
	}

}
