/*
 * Keeps the inherited clear and positions but answers extract through a new CLinearSpliter2RN
 * instance, whose own positions list is the one consulted.
 */
package com.lorritor.atparser;

import java.util.ArrayList;

class CLinearSpliter1RN extends CLinearSpliter1 {
	
	public CLinearSpliter1RN() {
	}
	
	@Override
    public boolean extract(StringBuffer response, ArrayList results) {
    	return new CLinearSpliter2RN().extract(response, results);
    }

}
