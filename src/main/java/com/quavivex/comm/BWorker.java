/*
 * Thread-pool worker component whose tasks go into a coalescing queue of up to 10000 entries,
 * drained by a ThreadPoolWorker. Either the maxThreads property (1 to 100, default 10) or the
 * constructor argument sets the pool size. getWorker creates the queue and the worker on its first
 * call; until then postAsync has no queue and throws NotRunningException.
 */
package com.quavivex.comm;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.NotRunningException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BThreadPoolWorker;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.IFuture;
import javax.baja.util.ThreadPoolWorker;
import javax.baja.util.Worker;

@NiagaraType
@NiagaraProperty(name = "maxThreads", type = "int", defaultValue = "10", facets={
        @Facet(name="BFacets.MIN", value="BInteger.make(1)"),
        @Facet(name="BFacets.MAX", value="BInteger.make(100)"),
})
public class BWorker extends BThreadPoolWorker {

    public BWorker() {}

    public BWorker(int maxThreads) {
        super(maxThreads);
    }

    /*
     * Property
     */
    public static final Property maxThreads = newProperty(0, 10, BFacets.make(BFacets.make("min", BInteger.make(1)), BFacets.make("max", BInteger.make(100))));
    public int getMaxThreads() { return getInt(maxThreads); }
    public void setMaxThreads(int v) { setInt(maxThreads, v, null); }

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BWorker.class);
    
    /*
     * Overridden methods
     */
    @Override
    public IFuture postAsync(Runnable r) 
    {
    	// Returns null rather than a future, so callers cannot wait for the task's result.
    	if( isRunning() && queue!=null)
    	{
        	queue.enqueue( r );
        	
        	return null;
    	}
    		
    	throw new NotRunningException();
    }
    
    // Synchronized so that concurrent first calls create only one queue and one worker.
    public synchronized Worker getWorker() {
    	if(worker==null) {
    		// Created once on first use, with a coalescing queue capped at 10000 entries.
    		queue  = new CoalesceQueue( 10000) ;
    		worker = new ThreadPoolWorker( queue );
    	}
    	
    	return worker;
    }

    @Override
    protected String getWorkerThreadName() {
        // Each worker thread's name is this prefix followed by the component name.
        return "dcCommissioning:" + getName();
    }

    @Override
    public void spy(SpyWriter out) throws Exception {
    	// Calling getWorker here creates the worker if it does not exist yet.
    	getWorker().spy(out);
    }
    
    
    private CoalesceQueue queue;
    private ThreadPoolWorker worker;
}
