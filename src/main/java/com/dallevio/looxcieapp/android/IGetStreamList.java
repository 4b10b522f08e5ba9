/*
 * Two ways to request streams: by page index with a from/to range, or by a start and end date with
 * a location.
 */
package com.dallevio.looxcieapp.android;

interface IGetStreamList {

	public void  getStreams(final int pageIndex,final String from,final String to);
	
	public void  getStreams(long startDate,long endDate,String location); 
	
}
