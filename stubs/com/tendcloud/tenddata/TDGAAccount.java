package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Stand-in for TalkingData's analytics account: each setter logs the account id and the value it
 * was given.
 */
public class TDGAAccount {
	public enum AccountType { ANONYMOUS, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6, TYPE7, TYPE8, TYPE9, TYPE10 }

	public enum Gender { UNKNOW, FEMALE, MALE }

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * This stub only writes a log line, whereas TalkingData's SDK records the account for its
	 * analytics reports.
	 */
	public static TDGAAccount setAccount(String accountId) {
		Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
		return new TDGAAccount(accountId);
	}

	private void log(String name, Object value) {
		Log.i(TalkingDataGA.TAG, this.accountId + " " + name + " " + value);
	}

	public void setAccountType(AccountType type) {
		log("accountType", type);
	}

	public void setAccountName(String name) {
		log("accountName", name);
	}

	public void setLevel(int level) {
		log("level", level);
	}

	public void setGender(Gender gender) {
		log("gender", gender);
	}

	public void setAge(int age) {
		log("age", age);
	}

	public void setGameServer(String server) {
		log("gameServer", server);
	}
}
