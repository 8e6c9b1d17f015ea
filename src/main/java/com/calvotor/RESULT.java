package com.calvotor;

public enum RESULT {
	S_OK	(0),
	S_ERROR	(1),
	S_FAILED	(2),
	S_NOT_INITED	(3),
	S_INITED	(4),
	S_NETWORK_ERROR	(5),
	S_NOT_EXIST	(6),
	S_EXIST	(7),
	S_NULL_POINTER	(8),
	S_NOT_SIGNED_IN	(9),
	S_EMPTY	(10),
	S_FULL	(11),
	S_PAUSE	(12),
	S_RUN	(13),
	S_SAME_VALUE	(14),
	S_DIFF_VALUE	(15),
	;
	    private final int value;

	    private RESULT(int value) {
	        this.value = value;
	    }
	    
	    public int getValue()
	    {
	    	return value;
	    }
	    
	    public boolean Compare(int val)
	    {
	    	return value == val;
	    }
	    
	    /**
	     * Linear search over all constants; an unknown code such as 99 maps to S_ERROR.
	     */
	    static public RESULT createValue(int val)
	    {
	    	RESULT[] rets = RESULT.values();
	    	
	    	for(int i=0;i<rets.length;i++)
	    	{
	    		if(rets[i].Compare(val))
	    			return rets[i];
	    	}
	    	// No match: an unknown code is an error, not a success
	    	return S_ERROR;
	    }
}
