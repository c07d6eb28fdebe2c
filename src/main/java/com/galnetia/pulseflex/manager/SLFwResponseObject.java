/*
 * Parses a response string: it trims surrounding whitespace, removes every line break, splits on a
 * fixed separator, reads the first two fields as mTor and mNoOfFlags, and advances dataPos from 2
 * by mNoOfFlags.
 */
package com.galnetia.pulseflex.manager;

public class SLFwResponseObject {
	public String[] mValue;
	private int mTor = -1;
	private int mNoOfFlags = -1;
	private int dataPos = 2;
	private String mData = "";

	public int getDataPos() {
		return dataPos;
	}

	private void clearWhiteSpace(String responseData) {
		String trimmedData;
		trimmedData = responseData.replaceAll("^\\s\\s*", "");
		trimmedData = trimmedData.replaceAll("\\s\\s*$", "");
		mData = trimmedData.replaceAll("(\r\n|\n|\r)", "");
		return;
	}

	/**
	 * Resets all state on every call, then returns true only when mTor is between 0 and 998 and
	 * the last field is "EndRes". For example, fields 5, 1, x, EndRes give dataPos 3 and true.
	 */
	public boolean getValAndGenResVal(String responseData) {
		mTor = -1;
		mNoOfFlags = -1;
		dataPos = 2;
		mData = "";
		mValue = new String[10];
		clearWhiteSpace(responseData);
		obtainResponseValues();
		return (mTor < 999 && mTor >= 0 && mValue[mValue.length - 1].equals("EndRes"));
	}

	private void obtainResponseValues() {
		mValue = mData.split("qwhgpstgriz");
		try {
			// If a field is missing or not a number, the value stays -1, so the loop below does
			// not run and dataPos stays at 2.
			mTor = Integer.parseInt(mValue[0]);
			mNoOfFlags = Integer.parseInt(mValue[1]);
		} catch (NumberFormatException nfe) {
		} catch (ArrayIndexOutOfBoundsException aioobe) {
		}
		for (int i = 0; i < mNoOfFlags; i++) {
			dataPos++;
		}
	}
}
