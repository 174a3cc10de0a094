/*
 * Sets user profile variables, both the built-in names and caller-defined ones, through the
 * service's user profile manager. Until a non-null service is attached, each register, set and
 * clear call is stored as a QueuedUserVariableOperation and replayed in order by
 * setArtisanService. Values reach the manager as strings: booleans become "1" or "0", numbers use
 * toString, dates use ScreenshotControl.formatDate, and locations become "longitude,latitude".
 * Custom variable names are filtered to letters, digits, '_' and '-'. The Artisan id and push
 * token come from the service's system info, and are empty strings before initialization.
 */
package com.dorvilor.incodeapi;

import com.dorvilor.analytics.VariableSource;
import com.dorvilor.analytics.VariableType;
import com.dorvilor.push.PushRegistrar;
import com.dorvilor.services.IArtisanService;
import com.dorvilor.utils.ScreenshotControl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArtisanProfileManager {

	/**
	 * toString gives the lowercase value stored by setGender ("male", "female"), or "NA".
	 */
	public enum Gender {
		Male("male"), Female("female"), NA("NA");

		private String string;

		Gender(String string) {
			this.string = string;
		}

		@Override
		final public String toString() {
			return this.string;
		}
	}

	/**
	 * One value per kind of deferred call; QueuedUserVariableOperation.execute dispatches on it.
	 */
	public static enum QueueOperationType { REGISTER, SET, CLEAR_PROFILE, CLEAR_VARIABLE }

	private static class ArtisanProfileManagerInstanceHolder {
		private static final ArtisanProfileManager INSTANCE = new ArtisanProfileManager();
	}

	/**
	 * service and initialized change together in setArtisanService, and every deferring method
	 * checks initialized before it touches service.
	 */
	private IArtisanService service;
	private List<QueuedUserVariableOperation> profileSetupQueue = new ArrayList<QueuedUserVariableOperation>();
	private boolean initialized = false;

	private ArtisanProfileManager() {}

	public static ArtisanProfileManager getInstance() {
		return ArtisanProfileManagerInstanceHolder.INSTANCE;
	}

	/**
	 * The flag is set before the replay, so each replayed operation goes straight to the service
	 * instead of being appended to the list being iterated, which would throw
	 * ConcurrentModificationException. The queue is replaced only after all operations have run.
	 * Passing null clears the flag, so later calls queue again.
	 */
	public void setArtisanService(IArtisanService service) {
		this.service = service;

		initialized = false;
		if (service != null) {
			initialized = true;
			for (QueuedUserVariableOperation operation : profileSetupQueue) {
				operation.execute();
			}

			profileSetupQueue = new ArrayList<QueuedUserVariableOperation>();
		}
	}

	/**
	 * Non-static so that execute can call the enclosing manager's private methods. The fields a
	 * clear operation does not use are null.
	 */
	public class QueuedUserVariableOperation {
		private QueueOperationType operationType;
		private String variable;
		private String value;
		private VariableType type;
		private VariableSource source;

		public QueuedUserVariableOperation(QueueOperationType operation, String variable, String value, VariableType type, VariableSource source) {
			operationType = operation;
			this.variable = variable;
			this.value = value;
			this.type = type;
			this.source = source;
		}

		public QueueOperationType getOperation() {
			return operationType;
		}

		public String getVariable() {
			return variable;
		}

		public String getValue() {
			return value;
		}

		public VariableType getType() {
			return type;
		}

		public VariableSource getSource() {
			return source;
		}

		/**
		 * Replays through the same private methods that queued the call. During setArtisanService
		 * initialized is already true, so they reach the service. CLEAR_VARIABLE goes through the
		 * static clearVariableValue, which works on getInstance().
		 */
		public void execute() {
			if (QueueOperationType.REGISTER.equals(operationType)) {
				ArtisanProfileManager.this.registerUserVariable(variable, value, type, source);
			} else if (QueueOperationType.SET.equals(operationType)) {
				ArtisanProfileManager.this.setUserVariable(variable, value, type, source);
			} else if (QueueOperationType.CLEAR_PROFILE.equals(operationType)) {
				ArtisanProfileManager.this.clearAllUserVariables();
			} else if (QueueOperationType.CLEAR_VARIABLE.equals(operationType)) {
				ArtisanProfileManager.clearVariableValue(variable);
			}
		}
	}

	/**
	 * toString gives the key sent to the profile manager. The built-in setters use these keys
	 * unfiltered, with source ARTISAN and the SET operation.
	 */
	public static enum UserProfileVariableName {
		SharedUserId("sharedUserId"),
		Age("age"),
		Prefix("prefix"),
		FirstName("firstName"),
		MiddleName("middleName"),
		LastName("lastName"),
		Suffix("suffix"),
		Email("email"),
		PhoneNumber("phoneNumber"),
		Company("company"),
		URL("url"),
		FirstSeen("firstSeen"),
		SignUpDate("signUpDate"),
		TwitterName("twitterName"),
		Facebook("facebook"),
		OptedOutOfPush("optedOutOfPush"),
		OptedOutOfText("optedOutOfText"),
		OptedOutOfEmail("optedOutOfEmail"),
		StreetAddress("streetAddress"),
		StreetAddress2("streetAddress2"),
		City("city"),
		StateProvince("stateProvince"),
		Country("country"),
		PostalCode("postalCode"),
		ReferralSource("referralSource"),
		AvatarURL("avatarUrl"),
		Gender("gender");

		private String string;

		UserProfileVariableName(String string) {
			this.string = string;
		}

		@Override
		final public String toString() {
			return this.string;
		}
	}

	public static void setSharedUserId(String sharedUserId) {
		getInstance().setUserVariable(UserProfileVariableName.SharedUserId.toString(), sharedUserId, VariableType.STRING, VariableSource.ARTISAN);
	}

	/**
	 * Registering is kept apart from setting all the way to the profile manager, and is also
	 * queued under its own operation type.
	 */
	private void registerUserVariable(String variable, String value, VariableType type, VariableSource source) {
		if (initialized) {
			service.getUserProfileManager().registerVariable(variable, value, type, source);
		} else {
			profileSetupQueue.add(new QueuedUserVariableOperation(QueueOperationType.REGISTER, variable, value, type, source));
		}
	}

	/**
	 * age must not be null; 42 is sent as "42", typed FLOAT.
	 */
	public static void setUserAge(Integer age) {
		getInstance().setUserVariable(UserProfileVariableName.Age.toString(), age.toString(), VariableType.FLOAT, VariableSource.ARTISAN);
	}

	public static void setUserPrefix(String prefix) {
		getInstance().setUserVariable(UserProfileVariableName.Prefix.toString(), prefix, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserFirstName(String firstName) {
		getInstance().setUserVariable(UserProfileVariableName.FirstName.toString(), firstName, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserMiddleName(String middleName) {
		getInstance().setUserVariable(UserProfileVariableName.MiddleName.toString(), middleName, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserLastName(String lastName) {
		getInstance().setUserVariable(UserProfileVariableName.LastName.toString(), lastName, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserSuffix(String suffix) {
		getInstance().setUserVariable(UserProfileVariableName.Suffix.toString(), suffix, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserEmail(String email) {
		getInstance().setUserVariable(UserProfileVariableName.Email.toString(), email, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserPhoneNumber(String phoneNumber) {
		getInstance().setUserVariable(UserProfileVariableName.PhoneNumber.toString(), phoneNumber, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserCompany(String company) {
		getInstance().setUserVariable(UserProfileVariableName.Company.toString(), company, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserUrl(String url) {
		getInstance().setUserVariable(UserProfileVariableName.URL.toString(), url, VariableType.STRING, VariableSource.ARTISAN);
	}

	/**
	 * A null date becomes a null value through dateToString; other dates use the formatter's
	 * string with type DATETIME.
	 */
	public static void setUserFirstSeen(Date date) {
		getInstance().setUserVariable(UserProfileVariableName.FirstSeen.toString(), dateToString(date), VariableType.DATETIME, VariableSource.ARTISAN);
	}

	public static void setUserSignUpDate(Date date) {
		getInstance().setUserVariable(UserProfileVariableName.SignUpDate.toString(), dateToString(date), VariableType.DATETIME, VariableSource.ARTISAN);
	}

	public static void setUserTwitterName(String twitterName){
		getInstance().setUserVariable(UserProfileVariableName.TwitterName.toString(), twitterName, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserFacebook(String facebookString){
		getInstance().setUserVariable(UserProfileVariableName.Facebook.toString(), facebookString, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setOptedOutOfPush(boolean optedOut) {
		getInstance()._setOptedOutOfPush(optedOut);
	}

	/**
	 * Stores "1" when opted out and "0" otherwise, and switches PushRegistrar right away even when
	 * the profile write is only queued. For example, true gives "1" and push off.
	 */
	private void _setOptedOutOfPush(boolean optedOut) {
		setUserVariable(UserProfileVariableName.OptedOutOfPush.toString(), boolToString(optedOut), VariableType.STRING, VariableSource.ARTISAN);
		PushRegistrar.setPushEnabled(!optedOut);
	}

	/**
	 * Text and email opt-outs only record the flag; unlike push, nothing else is toggled.
	 */
	public static void setOptedOutOfText(boolean optedOut) {
		getInstance().setUserVariable(UserProfileVariableName.OptedOutOfText.toString(), boolToString(optedOut), VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setOptedOutOfEmail(boolean optedOut) {
		getInstance().setUserVariable(UserProfileVariableName.OptedOutOfEmail.toString(), boolToString(optedOut), VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserStreetAddress(String streetAddress){
		getInstance().setUserVariable(UserProfileVariableName.StreetAddress.toString(), streetAddress, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserStreetAddress2(String streetAddress2){
		getInstance().setUserVariable(UserProfileVariableName.StreetAddress2.toString(), streetAddress2, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserCity(String city){
		getInstance().setUserVariable(UserProfileVariableName.City.toString(), city, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserStateProvince(String stateProvince){
		getInstance().setUserVariable(UserProfileVariableName.StateProvince.toString(), stateProvince, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserCountry(String country){
		getInstance().setUserVariable(UserProfileVariableName.Country.toString(), country, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserPostalCode(String postalCode){
		getInstance().setUserVariable(UserProfileVariableName.PostalCode.toString(), postalCode, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserReferralSource(String referralSource){
		getInstance().setUserVariable(UserProfileVariableName.ReferralSource.toString(), referralSource, VariableType.STRING, VariableSource.ARTISAN);
	}

	public static void setUserAvatarURL(String avatarURL){
		getInstance().setUserVariable(UserProfileVariableName.AvatarURL.toString(), avatarURL, VariableType.STRING, VariableSource.ARTISAN);
	}

	/**
	 * gender must not be null; its toString value is what is stored.
	 */
	public static void setGender(Gender gender){
		getInstance().setUserVariable(UserProfileVariableName.Gender.toString(), gender.toString(), VariableType.STRING, VariableSource.ARTISAN);
	}

	@Deprecated
	public static void setPushEnabled(boolean pushEnabled) {
		// The flag is inverted, so setPushEnabled(true) stores optedOutOfPush "0" and enables
		// push.
		getInstance()._setOptedOutOfPush(!pushEnabled);
	}

	/**
	 * The one-argument register overloads register the name with a null value.
	 */
	public static void registerString(String name) {
		getInstance()._registerString(name, null);
	}

	public static void registerNumber(String name) {
		getInstance()._registerNumber(name, null);
	}

	public static void registerDateTime(String name) {
		getInstance()._registerDateTime(name, null);
	}

    public static void registerLocation(String name) {
        getInstance()._registerLocation(name, null);
    }

	public static void registerString(String name, String value) {
		getInstance()._registerString(name, value);
	}

	/**
	 * Custom variables share a pattern: the name is filtered by stripSpecialCharacters, the source
	 * is CUSTOM, and the register methods queue REGISTER where the set methods queue SET.
	 */
	private void _registerString(String name, String value) {
		registerUserVariable(stripSpecialCharacters(name), value, VariableType.STRING, VariableSource.CUSTOM);
	}

	public static void registerNumber(String name, Number value) {
		getInstance()._registerNumber(name, value);
	}

	private void _registerNumber(String name, Number value) {
		// Any Number is sent as its toString and typed FLOAT, so 3 gives "3" and 2.5 gives "2.5";
		// null stays null.
		registerUserVariable(stripSpecialCharacters(name), (value == null) ? null : value.toString(), VariableType.FLOAT, VariableSource.CUSTOM);
	}

	public static void registerDateTime(String name, Date value) {
		getInstance()._registerDateTime(name, value);
	}

	private void _registerDateTime(String name, Date value) {
		registerUserVariable(stripSpecialCharacters(name), dateToString(value), VariableType.DATETIME, VariableSource.CUSTOM);
	}

	public static void registerLocation(String name, ArtisanLocationValue value) {
		getInstance()._registerLocation(name, value);
	}

	/**
	 * The value is stored as "longitude,latitude" with type GEOLOCATION; a null location gives a
	 * null value.
	 */
	private void _registerLocation(String name, ArtisanLocationValue value) {
		registerUserVariable(stripSpecialCharacters(name), createLocationString(value), VariableType.GEOLOCATION, VariableSource.CUSTOM);
	}

	public static void setStringValue(String name, String value) {
		getInstance()._setStringValue(name, value);
	}

	private void _setStringValue(String name, String value) {
		setUserVariable(stripSpecialCharacters(name), value, VariableType.STRING, VariableSource.CUSTOM);
	}

	/**
	 * The path every built-in and custom setter ends on: a direct call once initialized, otherwise
	 * a SET entry at the end of the queue.
	 */
	private void setUserVariable(String variable, String value, VariableType type, VariableSource source) {
		if (initialized) {
			service.getUserProfileManager().setVariable(variable, value, type, source);
		} else {
			profileSetupQueue.add(new QueuedUserVariableOperation(QueueOperationType.SET, variable, value, type, source));
		}
	}

	public static void setNumberValue(String name, Number value) {
		getInstance()._setNumberValue(name, value);
	}

	private void _setNumberValue(String name, Number value) {
		setUserVariable(stripSpecialCharacters(name), (value == null) ? null : value.toString(), VariableType.FLOAT, VariableSource.CUSTOM);
	}

	public static void setDateTimeValue(String name, Date value) {
		getInstance()._setDateTimeValue(name, value);
	}

	private void _setDateTimeValue(String name, Date value) {
		setUserVariable(stripSpecialCharacters(name), dateToString(value), VariableType.DATETIME, VariableSource.CUSTOM);
	}

	public static void setLocationValue(String name, ArtisanLocationValue value) {
		getInstance()._setLocationValue(name, value);
	}

	private void _setLocationValue(String name, ArtisanLocationValue value) {
		setUserVariable(stripSpecialCharacters(name), createLocationString(value), VariableType.GEOLOCATION, VariableSource.CUSTOM);
	}

	public static void clearProfile() {
		getInstance().clearAllUserVariables();
	}

	/**
	 * A queued clear keeps its place in the order, so it runs after the operations queued before
	 * it and before those queued later.
	 */
	private void clearAllUserVariables() {
		if (initialized) {
			service.getUserProfileManager().clearProfile();
		} else {
			profileSetupQueue.add(new QueuedUserVariableOperation(QueueOperationType.CLEAR_PROFILE, null, null, null, null));
		}
	}

	public static void clearVariableValue(String variable) {
		getInstance()._clearVariableValue(variable);
	}

	/**
	 * The name is passed as given, without stripSpecialCharacters, so callers must use the exact
	 * stored name, such as a filtered custom name.
	 */
	private void _clearVariableValue(String variable) {
		if (initialized) {
			service.getUserProfileManager().clearVariable(variable, true);
		} else {
			profileSetupQueue.add(new QueuedUserVariableOperation(QueueOperationType.CLEAR_VARIABLE, variable, null, null, null));
		}
	}

	protected String createLocationString(ArtisanLocationValue value) {
		// For longitude 13.4 and latitude 52.5 the result is "13.4,52.5".
		return (value == null) ? null : value.getLongitude() + "," + value.getLatitude();
	}

	/**
	 * Keeps only the characters listed in allowedChars and drops the rest, so "my var!" becomes
	 * "myvar". An input with no allowed characters gives "", and null stays null.
	 */
	protected String stripSpecialCharacters(String value) {
		if (value == null) {
			return null;
		}

		char[] cs = value.toCharArray();
		StringBuffer results = new StringBuffer(value.length());
		String allowedChars = "_-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ01123456789";
		for (char c : cs) {
			if (allowedChars.indexOf(c) >= 0) {
				results.append(c);
			}
		}

		return results.toString();
	}

	protected static String boolToString(boolean value) {
		return value ? "1" : "0";
	}

	/**
	 * Only the exact string "1" reads as true; null, "0" and "true" read as false.
	 */
	protected static boolean stringToBool(String value) {
		return "1".equals(value);
	}

	/**
	 * Null-safe wrapper, so the date setters can pass a missing date through as a null value.
	 */
	protected static String dateToString(Date date) {
		return date == null ? null : ScreenshotControl.formatDate(date);
	}

	/**
	 * Returns a copy, so callers can inspect pending operations without changing the queue.
	 */
	protected List<QueuedUserVariableOperation> getProfileSetupQueue() {
		return new ArrayList<QueuedUserVariableOperation>(profileSetupQueue);
	}

	/**
	 * "" before initialization; otherwise the id from the service's system info.
	 */
	private String _getArtisanId(){
		return initialized ? service.getSystemInfo().getArtisanId() : "";
	}

	private String _getPushToken(){
		// Short-circuiting means the service is not touched when it is not initialized. The token
		// is returned only when push is registered, and "" otherwise.
		return initialized && service.getSystemInfo().isPushRegistered() ? service.getSystemInfo().getPushToken() : "";
	}

	public static String getPushToken(){
		return getInstance()._getPushToken();
	}

	public static String getArtisanId() {
		return getInstance()._getArtisanId();
	}
}
