/*
 * Runs the configured filters one per doChain call in the order they were added, passing itself to
 * each filter's doFilter so the filter can call doChain to reach the next one. Any exception from
 * a filter marks the DataContext as not passing filters and sets a user-defined retCode in the out
 * area. It also stores the message under "mesg" and rethrows it as a ChainException. The chain
 * never reports waiting on communication, and release rewinds pos to zero.
 */
package com.dallanex.platform2.service.chain;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.service.filter.ApplicationFilterConfig;
import com.dallanex.platform2.service.filter.Filter;
import com.dallanex.platform2.service.filter.FilterConfig;

import org.apache.commons.logging.Log;

final class ApplicationFilterChain implements FilterChain {

    public static final int INCREMENT = 10;

    protected boolean canReleasePos = true;

    public ApplicationFilterChain() {
        super();
    }

    ApplicationFilterConfig[] filters = new ApplicationFilterConfig[0];

    int pos = 0;

    int count = 0;

    String name = null;

    Log log = null;

    private Wrapper wrapper = null;

    public void doChain(DataContext dc) throws ChainException {

        // Once every filter has run, a further call does nothing.
        if (pos < count) {
            // pos advances before doFilter, so a nested doChain from inside the filter moves on to
            // the next filter rather than re-running this one.
            ApplicationFilterConfig filterConfig = filters[pos++];
            Filter filter = null;
            try {
                filter = filterConfig.getFilter();
                printHead(filterConfig.getName());
                filter.doFilter(dc, this);

                printTail(filterConfig.getName());
            } catch (Exception e) {
                dc.setFilterPass(false);
                dc.getOut().put("retCode", DataContext.CODE_USER_DEFINED);
                dc.put("mesg", e.getMessage());
                log.error(e.getMessage());
                throw new ChainException(e.getMessage());
            }
        }
    }

	public boolean isWaitingCommunication(){
		return false;
	}
	public void setWaitingCommunication(boolean val){
		//Filter Chain do not accept this assignment 
	}

    public boolean isChainFinished() {
        if (pos >= count) {
            return true;
        }
        return false;
    }

    private void printHead(String name) {
        log.info("---------FILTER " + pos + "-----" + name + "---START-----------------");
    }

    private void printTail(String name) {
        log.info("--------------------" + name + "--- END -----------------");
    }

    void addFilter(ApplicationFilterConfig filterConfig) {

        // Capacity grows by INCREMENT slots at a time, for example from 0 to 10 on the first add.
        if (count == filters.length) {// expand the capacity of the filter array
            int newLen = count + INCREMENT;
            ApplicationFilterConfig[] newFilters = new ApplicationFilterConfig[newLen];
            System.arraycopy(filters, 0, newFilters, 0, count);
            filters = newFilters;
        }
        filters[count++] = filterConfig;
    }

    /**
     * Returns the backing array, whose slots beyond count are null.
     */
    public FilterConfig[] getFilters() {
        return this.filters;
    }

    public void release(){
    	pos = 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Log getLog() {
        return log;
    }

    public void setLog(Log log) {
        this.log = log;
    }

    public boolean isCanReleasePos() {
        return canReleasePos;
    }

    public void setCanReleasePos(boolean canReleasePos) {
        this.canReleasePos = canReleasePos;
    }

    public Wrapper getWrapper() {
        return wrapper;
    }

    public void setWrapper(Wrapper wrapper) {
        this.wrapper = wrapper;
    }
}
