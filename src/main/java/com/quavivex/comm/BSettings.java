/*
 * Holds the wizard's run settings as component properties, each with a default value and, for
 * most, facets that give editors a minimum, maximum or unit. The annotation block and the
 * hand-written newProperty declarations describe the same slots, so both must be changed together.
 * Typed getters and setters read and write the slots. The password slot holds a nested
 * BSynchronizedPassword component, which checks itself against the REST service.
 */
package com.quavivex.comm;

import com.quavivex.comm.enums.BEnumCsvSeparator;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * Setting to control wizard
 **/
@NiagaraType
@NiagaraProperties({
	// A sequence step defaults to 60 seconds, with a declared minimum of 10 seconds.
	@NiagaraProperty(
			name="sequenceDuration",
			type="BRelTime",
			defaultValue="BRelTime.makeSeconds(60)",
			facets=@Facet(name="BFacets.MIN", value="BRelTime.makeSeconds(10)")
	),
	@NiagaraProperty(
			name="maxActiveCount",
			type="int",
			defaultValue="100",
			facets={
				@Facet(name="BFacets.MIN", value="BInteger.make(5)"),
				@Facet(name="BFacets.MAX", value="BInteger.make(100)"),
				@Facet(name="BFacets.UNITS", value="BUnit.getUnit(\"percent\")"),
			}
	),
	@NiagaraProperty(name="selectAllForRun", type="boolean", defaultValue="false"),
	@NiagaraProperty(name="autoGenerateReport", type="boolean", defaultValue="false"),
	@NiagaraProperty(name="csvSeparator", type="BEnumCsvSeparator", defaultValue="BEnumCsvSeparator.DEFAULT"),
	@NiagaraProperty(
			name="overheadDelay",
			type="BRelTime",
			defaultValue="BRelTime.makeSeconds(0)",
			facets=@Facet(name="BFacets.MIN", value="BRelTime.makeSeconds(0)")
	),
	@NiagaraProperty(
			name = "password", 
			type = "BSynchronizedPassword", 
			defaultValue = "new BSynchronizedPassword()"
	),
	@NiagaraProperty(
			name="interAuthenticationDelay",
			type="int",
			defaultValue="10",
			facets={
					@Facet(name="BFacets.MIN", value="BInteger.make(0)"),
					@Facet(name="BFacets.UNITS", value="BUnit.getUnit(\"millisecond\")"),
			}
	),
	@NiagaraProperty(
			name = "nbAuthenticationRetries",
			type = "int", 
			defaultValue="2",
			facets = {
					@Facet(name="BFacets.MIN", value="BInteger.make(0)"),
					@Facet(name="BFacets.MAX", value="BInteger.make(10)"),
			}

	),
	@NiagaraProperty(
			name="dataWritePriority",
			type="int",
			defaultValue="8"
	),
})
public class BSettings extends BComponent {
	/* Duration of a sequence step */
	public static final Property sequenceDuration = newProperty(0, BRelTime.makeSeconds(60), BFacets.make("min", BRelTime.makeSeconds(10)));
	// The slot stores a generic value, so the getter casts it back to BRelTime.
	public BRelTime getSequenceDuration() { return (BRelTime)get(sequenceDuration); }
	public void setSequenceDuration(BRelTime v) { set(sequenceDuration, v, null); }
	
	/* Max active count, in percent */
	public static final Property maxActiveCount = newProperty(0, 100, BFacets.make(BFacets.make(BFacets.make("min", BInteger.make(5)), BFacets.make("max", BInteger.make(100))), BFacets.make("units", BUnit.getUnit("percent"))));
	// Percentage with a declared range of 5 to 100 and a default of 100. The facets are built by
	// nesting BFacets.make calls, which merges three single-key sets into one.
	public int getMaxActiveCount() { return getInt(maxActiveCount); }
	public void setMaxActiveCount(int v) { setInt(maxActiveCount, v, null); }

	/* At start of sequence, all command are run */
	public static final Property selectAllForRun = newProperty(0, false, null);
	public boolean getSelectAllForRun() { return getBoolean(selectAllForRun); }
	public void setSelectAllForRun(boolean v) { setBoolean(selectAllForRun, v, null); }
	
	/* Report is generated automatically at end of sequence */
	public static final Property autoGenerateReport = newProperty(0, false, null);
	public boolean getAutoGenerateReport() { return getBoolean(autoGenerateReport); }
	public void setAutoGenerateReport(boolean v) { setBoolean(autoGenerateReport, v, null); }
	
	/* CSV separator */
	public static final Property csvSeparator = newProperty(0, BEnumCsvSeparator.DEFAULT, null);
	// Defaults to the enum's DEFAULT entry; the getter casts the stored value back to
	// BEnumCsvSeparator.
	public BEnumCsvSeparator getCsvSeparator() { return (BEnumCsvSeparator)get(csvSeparator); }
	public void setCsvSeparator(BEnumCsvSeparator v) { set(csvSeparator, v, null); }
	
	/* Overhead Delay. New wizard processing will be delayed by this amount of time after the previous wizard processing completion */
	public static final Property overheadDelay = newProperty(0, BRelTime.makeSeconds(0), BFacets.make("min", BRelTime.makeSeconds(0)));
	// The default and the minimum are both 0 seconds, so no wait is added unless one is
	// configured.
	public BRelTime getOverheadDelay() { return (BRelTime)get(overheadDelay); }
	public void setOverheadDelay(BRelTime v) { set(overheadDelay, v, null); }
	
	/* Password */
	public static final Property password = newProperty(0, new BSynchronizedPassword(), null);
	// Returns the child component itself, so its error and errorCause slots show whether the
	// stored password matches the REST service.
	public BSynchronizedPassword getPassword() { return (BSynchronizedPassword)get(password); }
	public void setPassword(BSynchronizedPassword v) { set(password, v, null); }
	
	/* Authentication Properties */
	public static final Property interAuthenticationDelay = newProperty(0, 10, BFacets.make(BFacets.make("min", BInteger.make(0)), BFacets.make("units", BUnit.getUnit("millisecond"))));
	// Delay in milliseconds, default 10, with a declared minimum of 0 and no maximum.
	public int getInterAuthenticationDelay() { return getInt(interAuthenticationDelay); }
	public void setInterAuthenticationDelay(int v) { setInt(interAuthenticationDelay, v, null); }
	
	// The retry count defaults to 2, and its facets bound it to 0 through 10.
	public static final Property nbAuthenticationRetries = newProperty(0, 2, BFacets.make(BFacets.make("min", BInteger.make(0)), BFacets.make("max", BInteger.make(10))));
	public int getNbAuthenticationRetries() { return getInt(nbAuthenticationRetries); }
	public void setNbAuthenticationRetries(int v) { setInt(nbAuthenticationRetries, v, null); }
	
	/* Priority used for data writes */
	public static final Property dataWritePriority = newProperty(0, 8, null);	
	// Defaults to 8. Unlike the other integer settings, no facets declare a range for it.
	public int getDataWritePriority() { return getInt(dataWritePriority); }
	public void setDataWritePriority(int v) { setInt(dataWritePriority, v, null); }
	
	// TYPE is loaded from this class so the framework can find the slots declared above.
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BSettings.class);                                                     
}
