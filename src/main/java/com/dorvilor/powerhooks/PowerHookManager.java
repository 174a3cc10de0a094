package com.dorvilor.powerhooks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dorvilor.analytics.AnalyticsEvent;
import com.dorvilor.analytics.ExperimentViewRecorder;
import com.dorvilor.otto.EventBus;
import com.dorvilor.otto.event.PowerHookVariableUpdatedEvent;
import com.dorvilor.holder.ClientHolder;
import com.dorvilor.services.ArtisanService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that manages capturing all the power hooks and power hook code blocks.
 */
public class PowerHookManager {

	private Map<String, ArtisanPowerHookVariable> variables = null;
	private Map<String, PowerHookBlock> blocks = null;
	
	/**
	 * Keyed by activity; a second registration for the same activity replaces the earlier
	 * callback. Entries stay until removeCallbacksFor or removeAllCallbacks runs.
	 */
	private Map<Activity, PowerHookCallback> powerHooksChangedBlocks = new HashMap<Activity, PowerHookCallback>();

	private PowerHookManager(){
		initialize();
	}
	
	/**
	 * Singleton instance holder
	 */
	private static class PowerHookManagerInstanceHolder {
	  /**
	   * The holder class is loaded on the first getInstance call, so construction is lazy and the
	   * JVM's class initialisation guarantees a single instance without explicit locking.
	   */
	  private static final PowerHookManager INSTANCE = new PowerHookManager();
	}

	/**
	 * Get the static singleton instance of PowerHookManager.
	 * @return (PowerHookManager) The only instance of this class.
	 */
	public static PowerHookManager getInstance(){
		return PowerHookManagerInstanceHolder.INSTANCE;
	}

	/**
	 * Initializes all the member variables of this class.
	 */
	protected void initialize(){
		this.variables = new HashMap<String, ArtisanPowerHookVariable>();
		this.blocks = new HashMap<String, PowerHookBlock>();
	}

	/**
	 * Registers a power hook variable in the Artisan manager.
	 * @param id (String) The id of the variable.
	 * @param friendlyName (String) Friendly form of the ID.
	 * @param defaultValue (String) The default value. If there is an experiment, this value will be changed.
	 */
	public static void registerVariable(String id, String friendlyName, String defaultValue){
		getInstance()._registerVariable(id,friendlyName, defaultValue);
	}

	private void _registerVariable(String id, String friendlyName, String defaultValue){
		// Null arguments are logged and dropped rather than thrown, so a bad registration leaves
		// any earlier entry for that id untouched.
		if (id == null || friendlyName == null || defaultValue == null) {
			Log.e("ARTISAN_ERROR", "Artisan Power Hook ids, friendly names and default values cannot be null. This registration (hookId:"+id+"friendlyName:"+friendlyName+") will be ignored.");
		}else{
			// Registering an id that already exists replaces the old variable, discarding any
			// experiment data it held.
			variables.put(id,new ArtisanPowerHookVariable(id,friendlyName,defaultValue));
		}
	}

	/**
	 * Registers a power hook block in the Artisan manager.
	 * @param id (String) The block identifier. Must be unique for each block.
	 * @param friendlyName (String) Friendly form of the ID for display.
	 * @param defaultData (Map<String,String>) The default data for this block. If there is an experiment, this data will be changed.
	 * @param block (ArtisanBlock) The code block that will be executed when called. 
	 */
	public static void registerBlock(String id, String friendlyName, Map<String,String> defaultData,ArtisanBlock block){
		getInstance()._registerBlock(id, friendlyName, defaultData, block);
	}

	private void _registerBlock(String id, String friendlyName, Map<String,String> defaultData,ArtisanBlock block){
		// Null keys or values inside defaultData are rejected as well, so the stored default data
		// never contains nulls.
		if (id == null || friendlyName == null || defaultData == null || block == null || defaultData.keySet().contains(null) || defaultData.values().contains(null)) {
			Log.e("ARTISAN_ERROR", "Artisan Power Hook Block id, friendly name, default data (including keys and values), and ArtisanBlock cannot be null. The registration (blockId:"+id+" friendlyName:"+friendlyName+") will be ignored.");
		}else{
			blocks.put(id, new PowerHookBlock(friendlyName,defaultData,block));
		}
	}

	/**
	 * Execute a block with a specific block ID.
	 * @param id (String) ID of the block to execute.
	 */
	public static void executeBlock(String id){
		// Passes a fresh empty map rather than null, so blocks always receive a non-null extraData
		// on this path.
		executeBlock(id,new HashMap<String, Object>(),null);
	}

	/**
	 * Execute a block with a specific block ID.
	 * @param id (String) ID of the block to execute.
	 * @param extraData  (Map<String, Object>) Extra data that may be required for this Artisan block to run.
	 */
	public static void executeBlock(String id, Map<String, Object> extraData){
		getInstance()._executeBlock(id,extraData,null);
	}

	/**
	 * Execute a block with a specific block ID and context.
	 * @param id (String) ID of the block to execute.
	 * @param extraData (Map<String, Object>) Extra data that may be required for this Artisan block to run.
	 * @param context (Context) Context passed to the block; the application context is used when null.
	 */
	public static void executeBlock(String id, Map<String, Object> extraData, Context context){
		getInstance()._executeBlock(id,extraData,context);
	}

	private void _executeBlock(String id, Map<String, Object> extraData, Context context){
		PowerHookBlock block = blocks.get(id);
	
		if(block!=null){
			// Blocks always receive a context; when none is given the application context is used
			// instead.
			if(context==null) context = ArtisanService.APP_CONTEXT;
			
			// Run the block's execute
			ArtisanBlock code = block.getBlock();
			if (code!=null) code.execute(block.getCurrentData(), extraData, context);
			// The view is recorded after the block runs, and only for a block found in the map, so
			// unknown ids record nothing.
			ClientHolder<String> experimentId = getInstance().getExperimentIdForBlock(id);
			if(experimentId.isPresent()){
				ExperimentViewRecorder.record(experimentId.get(),AnalyticsEvent.EventSource.POWERHOOK);
			}
		}
	}
	
	/**
	 * Gets the experiment that has an influence on this power hook block.
	 * @param id (String) The id of the block to find an experiment for.
	 * @return (ClientHolder) String Experiment ID. 
	 */
	private ClientHolder<String> getExperimentIdForBlock(String id) {
		ClientHolder<String> returnValue = ClientHolder.empty();
		PowerHookBlock block = blocks.get(id);
		// Assumes the id is registered; _executeBlock only calls this after confirming the block
		// exists.
		if(block.isRunning()) returnValue = ClientHolder.of(block.getExperimentId());
		return returnValue;
	}

	/**
	 * Get the current value of a power hook variable.
	 * @param id (String) The id of the variable to get.
	 * @return (String) Variable's value.
	 */
	public static String getVariableValue(String id){
		return getInstance()._getPowerHookVariableValue(id);
	}

	/**
	 * Records the view of an experiment for a power hook variable.
	 * @param variable (ArtisanPowerHookVariable) The variable to record the view for in this experiment.
	 */
	protected void recordExperimentViewedForVariableIfNeeded(ArtisanPowerHookVariable variable){
		ClientHolder<String> experimentId = getInstance().getExperimentIdForVariable(variable);
		if (experimentId.isPresent()) 
			ExperimentViewRecorder.record(experimentId.get(),AnalyticsEvent.EventSource.POWERHOOK);
	}

	/**
	 * Gets the experiment that has an influence on this power hook variable.
	 * @param variable (ArtisanPowerHookVariable) The variable to find an experiment for.
	 * @return (ClientHolder) String Experiment ID. 
	 */
	private ClientHolder<String> getExperimentIdForVariable(ArtisanPowerHookVariable variable) {
		ClientHolder<String> returnValue = ClientHolder.empty();
		if(variable!=null && variable.isRunning()) returnValue = ClientHolder.of(variable.getExperimentId());
		return returnValue;
	}

	private String _getPowerHookVariableValue(String id){
		ArtisanPowerHookVariable variable = variables.get(id);
		
		String value = null;
		
		if(variable!=null){
			// Reading a value counts as an experiment view, so every lookup of a running variable
			// records a POWERHOOK view.
			getInstance().recordExperimentViewedForVariableIfNeeded(variable);
			value = variable.getCurrentValue();
		}
		
		// Returns null both for an unknown id and for a variable whose current value is null.
		return value;
	}

	/**
	 * Sets the experimental data for the ArtisanPowerHookVariable with the specified id.
	 * @param id (String) The ID of the ArtisanPowerHookVariable to set the new properties on.
	 * @param newVariable (ArtisanPowerHookVariable) The ArtisanPowerHookVariable whose values are copied.
	 * @return (boolean) Whether the current value changed.
	 */
	public static boolean setValueForVariable(String id, ArtisanPowerHookVariable newVariable){
		return getInstance()._setValueForVariable(id, newVariable);
	}

	private boolean _setValueForVariable(String id, ArtisanPowerHookVariable newVariable){
		ArtisanPowerHookVariable variable = variables.get(id);
		boolean changed = false;
		
		// Unknown ids are ignored and report no change; newVariable must be non-null when the id
		// exists.
		if(variable!=null){
			// The current value is captured before the setters run so the comparison reflects what
			// callers saw before this update.
			String originalValue = variable.getCurrentValue();
			variable.setExperimentalValue(newVariable.getExperimentalValue());
			variable.setPublishedValue(newVariable.getPublishedValue());
			variable.setStart(newVariable.getStart());
			variable.setEnd(newVariable.getEnd());
			variable.setVariationId(newVariable.getVariationId());
			variable.setExperimentId(newVariable.getExperimentId());
			changed = hasPowerHookValueChanged(originalValue,variable.getCurrentValue());
			
			if(changed){
				// Subscribers receive a copy, so they never share the live object stored in the
				// map.
				ArtisanPowerHookVariable copy = variable.copy();
				EventBus.post(new PowerHookVariableUpdatedEvent(copy));
			}
		}
		return changed;
	}

	/**
	 * True means the values differ. For example ("a","a") gives false,
	 * ("a","b") gives true, (null,"a") gives true and (null,null) gives false.
	 */
	private boolean hasPowerHookValueChanged(String original, String current) {
		// Two null values count as unchanged; exactly one null counts as changed.
		boolean changed= false;
		if(original!=null||current!=null){
			if(original!=null&&current!=null) changed = (!original.equals(current));
			else changed = true;
		}
		return changed;
	}

	/**
	 * Set the data for a specific block.
	 * @param id (String) Id of the block to set values for.
	 * @param newBlock (PowerHookBlock) Block with the new data to set for this block.
	 */
	public static void setDataForBlock(String id, PowerHookBlock newBlock){
		getInstance()._setDataForBlock(id,newBlock);
	}

	private void _setDataForBlock(String id, PowerHookBlock newBlock){
		PowerHookBlock block = blocks.get(id);
		if(block!=null){
			block.setExperimentalValue(newBlock.getExperimentalValue());
			// A null published value in the update leaves the existing one in place, while the
			// experimental value is always overwritten, even with null.
			if(newBlock.getPublishedValue()!=null)
				block.setPublishedValue(newBlock.getPublishedValue());
			block.copyFields(newBlock);
		}
	}

	/**
	 * Gets all variables currently registered with the Artisan manager.
	 * @return (Map<String, ArtisanPowerHookVariable>) All the power hook variables.
	 */
	public static Map<String, ArtisanPowerHookVariable> getAllVariables(){
		return getInstance()._getAllVariables();
	}

	private Map<String, ArtisanPowerHookVariable> _getAllVariables(){
		// Returns the live map, so callers see later registrations and can modify the stored
		// variables directly.
		return variables;
	}

	/**
	 * Gets all blocks currently registered with the Artisan manager.
	 * @return (Map<String, PowerHookBlock>) All blocks.
	 */
	public static Map<String, PowerHookBlock> getAllBlocks(){
		return getInstance()._getAllBlocks();
	}

	private Map<String, PowerHookBlock> _getAllBlocks(){
		return blocks;
	}
	
	/**
	 * Gets the details of the experiments running on blocks, grouped by block ID.
	 * @return (Map<String, PowerHookExperimentDetails>) Map of all the power hook block experiments.
	 */
	public static Map<String, PowerHookExperimentDetails> getPowerHookBlockExperimentDetails(){
		return getInstance()._getPowerHookBlockExperimentDetails();
	}

	private Map<String, PowerHookExperimentDetails> _getPowerHookBlockExperimentDetails(){
		Map<String, PowerHookExperimentDetails> details = new HashMap<String, PowerHookExperimentDetails>();

		for(String key : blocks.keySet()){
			PowerHookBlock block = blocks.get(key);
			// Only blocks with a running experiment are included, so the result is empty when no
			// experiment is active.
			if(block.isRunning()) details.put(key,new PowerHookExperimentDetails(key, block));
		}

		return details;
	}

	
	/**
	 * Gets the details of the experiments running on variables, grouped by variable id.
	 * @return (Map<String, PowerHookExperimentDetails>) Map of all the power hook variable experiments.
	 */
	public static Map<String, PowerHookExperimentDetails> getPowerHookVariableExperimentDetails(){
		return getInstance()._getPowerHookVariableExperimentDetails();
	}

	private Map<String, PowerHookExperimentDetails> _getPowerHookVariableExperimentDetails(){
		Map<String, PowerHookExperimentDetails> details = new HashMap<String, PowerHookExperimentDetails>();

		for(String key : variables.keySet()){
			ArtisanPowerHookVariable variable = variables.get(key);
			if(variable.isRunning()) details.put(key,new PowerHookExperimentDetails(key, variable));
		}

		return details;
	}

	/**
	 * Registers a callback that runs when power hooks change.
	 * @param activity (Activity) Activity associated with this listener.
	 * @param callback (PowerHookCallback) Callback to run on the activity's UI thread.
	 */
	public static void onPowerHooksChanged(Activity activity, PowerHookCallback callback){
		getInstance()._onPowerHooksChanged(activity, callback);
	}

	private void _onPowerHooksChanged(Activity activity, PowerHookCallback callback){
		// Registration, removal and iteration lock on the same map, so none can modify it
		// mid-iteration.
		synchronized(powerHooksChangedBlocks) {
			powerHooksChangedBlocks.put(activity, callback);
		}
	}

	public void executeOnPowerHooksChangedBlocks(){
		synchronized (powerHooksChangedBlocks) {
			for(final Activity activity : powerHooksChangedBlocks.keySet()){
				if (activity!=null) {
					final PowerHookCallback block = powerHooksChangedBlocks.get(activity);
					// The callback is posted to the activity's UI thread, so it runs after this
					// method returns, not during the loop.
					if(block!=null) activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							block.execute(false);
						}});
				}
			}
		}
	}

	/**
	 * Gets the specific power hook variable with this particular ID.
	 * @param id (String) The ID of the variable you want.
	 * @return (PowerHookVariable) The variable specified, or null if it wasn't found.
	 */
	public static PowerHookVariable getPowerHookVariable(String id){
		return getInstance()._getPowerHookVariable(id);
	}

	private PowerHookVariable _getPowerHookVariable(String id){
		ArtisanPowerHookVariable artisanVersion = variables.get(id);
		// Each call wraps the stored variable in a new PowerHookVariable, which registers itself
		// with the event bus.
		return artisanVersion == null ? null : new PowerHookVariable(artisanVersion);
	}

	/**
	 * Gets the specific block with this particular ID.
	 * @param id (String) The ID of the block you want.
	 * @return (PowerHookBlock) The block specified, or null if it wasn't found.
	 */
	public static PowerHookBlock getBlock(String id){
		return getInstance()._getBlock(id);
	}

	private PowerHookBlock _getBlock(String id){
		return blocks.get(id);
	}
	
	/**
	 * Removes all registered power hook changed callbacks.
	 */
	public void removeAllCallbacks() {
		synchronized (powerHooksChangedBlocks) {
			this.powerHooksChangedBlocks.clear();
		}
	}

	/**
	 * Removes the callback registered for an activity.
	 * @param activity (Activity) Activity to remove listener for.
	 */
	public void removeCallbacksFor(Activity activity) {
		synchronized (powerHooksChangedBlocks) {
			this.powerHooksChangedBlocks.remove(activity);
		}
	}
	
	/**
	 * Stop all experiments that are running for this user, and return all values to their defaults.
	 */
	public static void stopAllExperimentsAndRevertToDefaults() {
		getInstance()._stopAllExperimentsAndRevertToDefaults();
	}
	
	private void _stopAllExperimentsAndRevertToDefaults() {
		Map<String, ArtisanPowerHookVariable> newVariableInfo = new HashMap<String, ArtisanPowerHookVariable>();
		Map<String, PowerHookBlock> newBlockInfo = new HashMap<String, PowerHookBlock>();
		
		// Remake the blocks so the experiment data disappears.
		for (Map.Entry<String, PowerHookBlock> entry: blocks.entrySet()) {
			PowerHookBlock oldBlock = entry.getValue();
			// Rebuilding from the friendly name, default data and code gives a block with no
			// experiment state.
			PowerHookBlock newBlock = new PowerHookBlock(oldBlock.getFriendlyName(), oldBlock.getDefaultData(), oldBlock.getBlock());
			newBlockInfo.put(entry.getKey(), newBlock);
		}
		
		// Remake the variables so that all experiment data disappears.
		List<ArtisanPowerHookVariable> variablesThatChanged = new ArrayList<ArtisanPowerHookVariable>();
		for (ArtisanPowerHookVariable oldVariable : variables.values()) {
			ArtisanPowerHookVariable newVariable = new ArtisanPowerHookVariable(oldVariable.getHookId(), oldVariable.getFriendlyName(), oldVariable.getDefaultValue());
			newVariableInfo.put(oldVariable.getHookId(), newVariable);
			
			// Compared against the value before reset, so only variables whose visible value
			// actually moves back to the default are announced.
			if (!oldVariable.getDefaultValue().equals(oldVariable.getCurrentValue()))
				variablesThatChanged.add(newVariable);
		}
		
		// Put the new blocks and variables in our storage now, so when the callbacks go back the updated data is used.
		blocks = newBlockInfo;
		// Both maps are swapped before any event is posted, so listeners that read values during
		// the callbacks already see the defaults.
		variables = newVariableInfo;
		
		// We only need to notify about a variable if it has actually changed. 
		// If it's been no different than default it won't matter that the value disappears when we stop the experiment.
		for (ArtisanPowerHookVariable variable : variablesThatChanged) {
			EventBus.post(new PowerHookVariableUpdatedEvent(variable.copy()));
		}
	}

}
