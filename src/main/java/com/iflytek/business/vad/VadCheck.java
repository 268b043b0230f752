/*
 * Static facade over VadChecker: the setup, parameter and teardown calls pass their argument and
 * result through unchanged, and checkVAD converts VadChecker's result type into this package's
 * VadData.
 */
package com.iflytek.business.vad;

import com.iflytek.vad.VadChecker;

public class VadCheck {
	
    public static boolean  initialize (){
        return VadChecker.initialize();
    }
	
	public static int setBeginPointParam (int nPara){
	    return VadChecker.setBeginPointParam(nPara);
	}
    
    public static int setEndPointParam (int nPara){
        return VadChecker.setEndPointParam(nPara);
    }
	
    public static void uninitialize(){
        VadChecker.uninitialize();
    };
	
	
    public static void reset(){
        VadChecker.reset();
    };
    
	// Runs the native check and copies its result into the caller's VadData
	public static int checkVAD(byte[] byData, int len, VadData vad){
	    // A new result object is made on each call; vad must be non-null, otherwise the copy below
	    // fails only after the check has already run.
	    VadChecker.VadData vd = new VadChecker.VadData();
	    int nRet = VadChecker.checkVAD(byData, len, vd);
	    vad.startByte = vd.startByte;
	    vad.endByte = vd.endByte;
	    vad.status = vd.status;
	    vad.volumeLevel = vd.volumeLevel;
	    return nRet;
	}	
	

}
