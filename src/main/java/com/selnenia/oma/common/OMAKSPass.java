package com.selnenia.oma.common;

import java.io.Serializable;

/*
  * The purpose of this class is to store the encrypted keystore passwords in the object
 */

public class OMAKSPass implements Serializable {
  private byte[] store = null;
  private byte[] key = null;
  
  public OMAKSPass(byte[] storepass, byte[] keypass){
    this.store = storepass;
    this.key = keypass;
  }
  
  public byte[] getStore() {
	    return store;
	  }
  
  public byte[] getKey() {
	    return key;
	  }
  
  }
