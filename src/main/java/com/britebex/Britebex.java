package com.britebex;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.britebex.json.JacksonReaderRequest;
import com.britebex.models.BritebexError;
import com.britebex.models.BritebexTransaction;
import com.britebex.models.BritebexTransactionInfo;
import com.britebex.models.RecurringPaymentStatus;
import com.britebex.models.RecurringSchedule;
import com.britebex.models.RecurringTransaction;
import com.britebex.models.Tender;
import com.britebex.network.BritebexRequest;
import com.britebex.network.BritebexResponseHandler;
import com.britebex.network.BritebexSuccessHandler;
import com.britebex.network.QSApiRequest;
import com.britebex.network.RSApiRawRequest;
import com.britebex.network.RSApiRequest;
import com.britebex.network.RequestUtils;
import com.britebex.network.SLApiRequest;
import com.britebex.network.TSApiRequest;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>Exposes Payment API functionality.</p>
 *
 * <p>Each call to the payment API requires network connectivity. All request
 * results get delivered back to the handler passed to each call.</p>
 *
 * <p><i>The Britebex utility calls and network methods are kept in the
 * Britebex object</i></p>
 */
public class Britebex {
	/**
	 * This is the single shared instance. The constructor is private and only getInstance assigns
	 * it, so sInstance and this are always the same object.
	 */
	private static Britebex sInstance;
	/**
	 * These are the starting credentials. Requests carry them until the three-argument getInstance
	 * replaces them.
	 */
	public static final String DEFAULT_KEY = "abcdef123456";
	public static final String DEFAULT_ACCOUNT = "000000000001";
    /** Format for all dates sent to the Britebex Payment API. <br><br><i>used
     * when marshalling/unmarshalling dates provided by/to the server. When a
     * call to the Britebex interface requires a Date parameter it expects a
     * {@code long} value in the form of a UNIX timestamp (milliseconds from the
     * UNIX Epoch).</i> */
    public static final SimpleDateFormat SDF =
        new SimpleDateFormat("yyyy-MM-dd", Locale.US) {
            {
                // UTC keeps a timestamp on its UTC day regardless of the device zone. 86400000 and
                // 90000000 ms (24 h and 25 h) both format to the same day string.
                this.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
        };
    /** Package Version */
    public static final String VERSION = "1.0";
    /** Britebex Payment API version supported by this library. */
    public static final String API_VERSION = "3.8";
    private String	                 mAccountId = DEFAULT_ACCOUNT;
    private String                   mApiKey    = DEFAULT_KEY;
    private Context                  mApplicationContext;
    /**
     * Nothing in this class reassigns the server, so every request goes to CERTIFICATION.
     */
    private BritebexRequest.Server    mServer    = BritebexRequest.Server.CERTIFICATION;
    private RequestQueue             mNetwork;

    /**
     * @return the accountId
     */
    public String getAccountId() {
    	return mAccountId;
    }

    /**
     * @return the apiKey
     */
    public String getApiKey() {
    	return mApiKey;
    }

    /**
     * <p>Grabs the Britebex instance of the application, creating it on the
     * first call.</p>
     *
     * @param  pApplicationContext Any context of the application that makes the call.
     * @return         Britebex instance of the application.
     */
	public static Britebex getInstance  (Context pApplicationContext){
		// The context is used only on the first call. Later calls return the existing instance and
		// ignore their argument.
		if (sInstance == null) {
			sInstance = new Britebex(pApplicationContext);
		}
		return sInstance;
	}

    /**
     * <p>Grabs the Britebex instance of the application and sets the account id
     * &amp; API key on it.</p>
     *
     * @param pApplicationContext Any context of the application that makes the call.
     * @param accountId account identifier
     * @param apiKey    API key for a particular account
     * @return          Britebex instance of the application.
     */
	public static Britebex getInstance  (Context pApplicationContext, String accountId, String apiKey){
		// This overwrites the credentials on the shared instance, so every later request from any
		// caller uses them.
		Britebex instance = Britebex.getInstance(pApplicationContext);
		instance.mAccountId = accountId;
		instance.mApiKey = apiKey;
		return instance;
	}

	private JsonFactory getJsonFactory(){
		return JacksonReaderRequest.getJsonFactory();
	}

	/**
	 * This is the common path for QS API transactions. The caller's map gets the credentials and
	 * the transaction type, and the request is then queued. The result arrives later through the
	 * listener, never as a return value.
	 */
	private void qsapiCall(String txnType,
						   HashMap<String, String> params,
						   BritebexResponseHandler<BritebexTransaction> listener){
		// Credentials are applied to the caller's map after setupPost has filled it.
		RequestUtils.apply(params, sInstance);
		// The type goes in last, so it replaces any TYPE key the params already held.
		params.put(QSApiRequest.TYPE, txnType);
		QSApiRequest<BritebexTransaction> req =
			new QSApiRequest<BritebexTransaction>(mServer, BritebexTransaction.class, listener, params);
		mNetwork.add(req);
	}

    /**
     * <p>Posts a sale transaction to the payment API by sending onetime
     * paymentCredentials and a Tender type.</p>
     *
     * <p>A token can be reserved by invoking
     * {@link Britebex#reserveTransactionToken}.</p>
     *
     * <p>A handler is required as the last parameter to receive a result of
     * the transaction. The handler contains both the responses from a
     * successful <i>and</i> a failed transaction made in this call.</p>
     *
     * @param  pTender      a Tender type that matches the provided paymentCredentials
     * @param  pAmount      The monetary amount to be processed
     * @param  oneTimeToken    a token reserved for a particular transaction
     * @param  params     (<i>optional</i>)
     * @param  listener    ResponseHandler that gives the result of the transaction
     */
	public void postSale(Tender pTender,
						 Double pAmount,
						 String oneTimeToken,
						 HashMap<String, String> params,
						 TransactionHandler listener){
		HashMap<String, String> finalParams = new HashMap<String, String>();
		// A VolleyError from setupPost goes straight to the listener, and the return skips
		// queuing, so a rejected input never reaches the network.
		try {
			QSApiRequest.setupPost(finalParams, pTender, pAmount, oneTimeToken, params);
		} catch (VolleyError err) {
			listener.onErrorResponse(err);
			return;
		}
		qsapiCall(QSApiRequest.TYPE_SALE, finalParams, listener);
	}

    /**
     * <p>Posts a sale transaction to the payment API by sending onetime
     * paymentCredentials and a Tender type. This call does not have any
     * additional parameters in it.</p>
     *
     * @param  pTender   	a Tender type that matches the provided paymentCredentials
     * @param  pAmount   	The monetary amount to be processed
     * @param  oneTimeToken	optional one time token for a particular transaction
     * @param  listener 	ResponseHandler that gives the result of the transaction
     */
	public void postSale(Tender pTender, Double pAmount, String oneTimeToken, TransactionHandler listener){
		postSale(pTender, pAmount, oneTimeToken, null, listener);
	}

	public void postSale(Tender pTender, Double pAmount, TransactionHandler listener){
		postSale(pTender, pAmount, null, null, listener);
	}

	/**
	 * The token-only overloads pass a null Tender, leaving setupPost to work from the token.
	 */
	public void postSale(String oneTimeToken, Double amount, TransactionHandler listener) { postSale(null, amount, oneTimeToken, null, listener); }

    public void postSale(String	oneTimeToken,
						 Double pAmount,
						 HashMap<String, String> params,
						 TransactionHandler listener){
		postSale(null, pAmount, oneTimeToken, params, listener);
	}

    /**
     * <p>Posts an authorization call to the payment API by sending onetime
     * paymentCredentials and a Tender type in order to reserve a payment (A
     * corresponding capture call must be initiated thereafter for the funds to
     * be retrieved).</p>
     *
     * <p>A token can be reserved by invoking
     * {@link Britebex#reserveTransactionToken}.</p>
     *
     * <p>A handler is required as the last parameter to receive a result of
     * the transaction. The handler contains both the responses from a
     * successful <i>and</i> a failed transaction made in this call.</p>
     *
     * @param  pTender      a Tender type that matches the provided paymentCredentials
     * @param  pAmount      The monetary amount to be processed
     * @param  oneTimeToken    a token reserved for a particular transaction
     * @param  params     (<i>optional</i>)
     * @param  listener    ResponseHandler that gives the result of the transaction
     */
	public void authorizeCard(Tender pTender,
							  Double pAmount,
							  String oneTimeToken,
							  HashMap<String, String> params,
							  TransactionHandler listener){
		HashMap<String, String> finalParams = new HashMap<String, String>();
		try {
			QSApiRequest.setupPost(finalParams, pTender, pAmount, oneTimeToken, params);
		} catch (VolleyError err) {
			listener.onErrorResponse(err);
			return;
		}
		qsapiCall(QSApiRequest.TYPE_AUTHORIZATION, finalParams, listener);
	}

    /**
     * <p>Authorizes a card through the payment API. This call does not have
     * any additional parameters in it.</p>
     *
     * @param  pTender      	a Tender type that matches the provided paymentCredentials
     * @param  pAmount      	The monetary amount to be processed
     * @param  oneTimeToken	optional one time token for a particular transaction
     * @param  listener    	ResponseHandler that gives the result of the transaction
     */
	public void authorizeCard(Tender pTender,
							  Double pAmount,
							  String oneTimeToken,
							  TransactionHandler listener){
		authorizeCard(pTender, pAmount, oneTimeToken, null, listener);
	}

	public void authorizeCard(Tender pTender,
							  Double pAmount,
							  TransactionHandler listener){
		authorizeCard(pTender, pAmount, null, null, listener);
	}

	public void authorizeCard(String oneTimeToken, Double amount,
	                          TransactionHandler listener) {
		authorizeCard(null, amount, oneTimeToken, null, listener);
	}

	public void authorizeCard(String oneTimeToken,
							  Double amount,
							  HashMap<String, String> params,
							  TransactionHandler listener){
		authorizeCard(null, amount, oneTimeToken, params, listener);
	}

    /**
     * <p>Captures a reserved payment, triggering funds transfer to the
     * merchant.</p>
     *
     * <p>The transactionId is delivered upon a previous authorization request
     * via the {@link com.britebex.models.BritebexTransaction BritebexTransaction}
     * Object.</p>
     *
     * <p>A handler is required to receive a result of the transaction. The
     * handler contains both the responses from a successful <i>and</i> a
     * failed transaction made in this call.</p>
     *
     * @param  transactionId  identifier from the authorization
     * @param  pAmount        (<i>optional</i>) The monetary amount to capture; left out of the request when null
     * @param  listener       ResponseHandler that gives the result of the transaction
     */
	public void capture(String transactionId, Double pAmount, TransactionHandler listener){
		HashMap<String, String> finalParams = new HashMap<String, String>();
		try {
			// The transaction id goes in the one-time-token slot of setupPost.
			QSApiRequest.setupPost(finalParams, null, pAmount, transactionId, null);
			// setupPost may have filled AMOUNT even for a null amount. It is dropped so a null
			// sends no amount at all.
			if (pAmount == null) {
				finalParams.remove(QSApiRequest.AMOUNT);
			}
			// REISSUE is always removed for captures, whatever setupPost put there.
			finalParams.remove(QSApiRequest.REISSUE);
		} catch (VolleyError err) {
			listener.onErrorResponse(err);
			return;
		}
		qsapiCall(QSApiRequest.TYPE_CAPTURE, finalParams, listener);
	}

    /**
     * <p>Refunds a transaction, sending funds to the owner of the
     * paymentCredentials.</p>
     *
     * <p>A handler is required to receive a result of the transaction. The
     * handler contains both the responses from a successful <i>and</i> a
     * failed transaction made in this call.</p>
     *
     * @param  tokenId        token of the transaction to refund
     * @param  pAmount        (<i>optional</i>) The monetary amount to refund; left out of the request when null
     * @param  listener       ResponseHandler that gives the result of the transaction
     */
    public void refund(String tokenId, Double pAmount, TransactionHandler listener) {
        // Unlike the other transaction calls, refund skips setupPost, so there is no validation
        // step and no early error callback.
        HashMap<String, String> finalParams = new HashMap<String, String>();
        finalParams.put(QSApiRequest.TOKEN, tokenId);
        if (pAmount != null) {
            // String.valueOf(Double) gives "12.5" for 12.5, but "1.0E7" for 10000000.0.
            finalParams.put(QSApiRequest.AMOUNT, String.valueOf(pAmount));
        }
        qsapiCall(QSApiRequest.TYPE_REFUND, finalParams, listener);
    }

	public void postCredit(Tender pTender,
						   Double pAmount,
						   String oneTimeToken,
						   HashMap<String, String> params,
						   TransactionHandler listener){
		HashMap<String, String> finalParams = new HashMap<String, String>();
		try {
			QSApiRequest.setupPost(finalParams, pTender, pAmount, oneTimeToken, params);
		} catch (VolleyError err) {
			listener.onErrorResponse(err);
			return;
		}
		qsapiCall(QSApiRequest.TYPE_CREDIT, finalParams, listener);
	}

    /**
     * <p>Forces a transaction through the payment API. A forced sale call
     * accepts paymentCredentials, tender type, and an authorization code to
     * issue a forced payment.
     *
     * <p>A handler is required as the last parameter to receive a result of
     * the transaction. The handler contains the response from the transaction
     * made in this call.</p>
     *
     * @param  pTender      a Tender type that matches the provided paymentCredentials
     * @param  pAuthorizationCode      authorization code to be forced
     * @param  pAmount      The monetary amount to be processed
     * @param  params     (<i>optional</i>)
     * @param  listener    ResponseHandler that gives the result of the transaction
     */
	public void force(Tender pTender,
					  String pAuthorizationCode,
					  Double pAmount,
					  HashMap<String, String> params,
					  TransactionHandler listener){
		HashMap<String, String> finalParams = new HashMap<String, String>();
		try {
			// The auth code is put before setupPost, which receives the map with it already
			// present.
			finalParams.put(QSApiRequest.AUTH_CODE, pAuthorizationCode);
			QSApiRequest.setupPost(finalParams, pTender, pAmount, null, params);
		} catch (VolleyError err) {
			listener.onErrorResponse(err);
			return;
		}
		qsapiCall(QSApiRequest.TYPE_FORCE, finalParams, listener);
	}

    /**
     * <p>Sends a store request for the provided paymentCredentials. No
     * transaction amount is sent with this call.</p>
     *
     * <p>A handler is required as the last parameter to receive a result of
     * the transaction. The handler contains the response from the transaction
     * made in this call.</p>
     *
     * @param  tender    a Tender type that matches the provided paymentCredentials
     * @param  oneTimeToken  a token reserved for a particular transaction
     * @param  params   (<i>optional</i>)
     * @param  listener ResponseHandler that gives the result of the transaction
     */
	public void store(Tender tender,
					  String oneTimeToken,
					  HashMap<String, String> params,
					  TransactionHandler listener){
		HashMap<String, String> finalParams = new HashMap<String, String>();
		try {
			QSApiRequest.setupPost(finalParams, tender, null, oneTimeToken, params);
			// Store sends no amount, so any AMOUNT that setupPost added is removed.
			finalParams.remove(QSApiRequest.AMOUNT);
		} catch (VolleyError err) {
			listener.onErrorResponse(err);
			return;
		}
		qsapiCall(QSApiRequest.TYPE_STORE, finalParams, listener);
	}

    /**
     * <p>Settles batch transactions for a merchant.</p>
     *
     * <p>A {@link SuccessHandler SuccessHandler} is required to receive a
     * result of the settle. The handler contains a boolean as a response
     * signifying success or failure.</p>
     *
     * @param listener SuccessHandler that gives the result of a settlement
     */
	public void settleBatchTransactions(SuccessHandler listener) {
		// This wraps the SuccessHandler so it fits the transaction-typed handler qsapiCall
		// expects. The wrapper turns the response into a boolean.
		BritebexSuccessHandler callback = new BritebexSuccessHandler<>(listener);
		// Settlement sends only the credentials and the type, with no other parameters.
		qsapiCall(QSApiRequest.TYPE_SETTLE, new HashMap<String, String>(), callback);
	}

	/**
	 * This reserves a one-time token through the TS API. The token is what postSale, authorizeCard
	 * and store accept as oneTimeToken.
	 */
	public void reserveTransactionToken(TransactionInfoHandler listener){
		HashMap<String, String> params = new HashMap<String, String>();
		RequestUtils.apply(params, sInstance);
		params.put(TSApiRequest.ACTION, TSApiRequest.ACTION_RESERVE);
		TSApiRequest<BritebexTransactionInfo> req =
			new TSApiRequest<BritebexTransactionInfo>(mServer, BritebexTransactionInfo.class, listener, params);
		mNetwork.add(req);
	}

    /**
     * <p>Retrieves the status of a transaction in question. A status request
     * accepts a transaction ID that was previously generated.</p>
     *
     * <p>A handler is required as the last parameter to receive a result of
     * the status call.</p>
     *
     * @param transactionId  A server-generated transaction ID
     * @param listener       ResponseHandler that gives the result of the status
     *                       call
     */
	public void fetchStatus(String transactionId,
							TransactionInfoHandler listener){
		HashMap<String, String> params = new HashMap<>();
		RequestUtils.apply(params, sInstance);
		params.put(TSApiRequest.ACTION, TSApiRequest.ACTION_STATUS);
		params.put(TSApiRequest.ID, transactionId);
		TSApiRequest<BritebexTransactionInfo> req =
			new TSApiRequest<BritebexTransactionInfo>(mServer, BritebexTransactionInfo.class, listener, params);
		mNetwork.add(req);
	}

	/**
	 * This is the common path for recurring-payment requests. Credentials go in first, then the
	 * action, then the transaction's own fields.
	 */
	private void recurringPaymentAction(String action, RecurringTransaction transaction,
			BritebexResponseHandler<RecurringTransaction> listener){
		HashMap<String, String> params = new HashMap<String, String>();
		RequestUtils.apply(params, sInstance);
		params.put(SLApiRequest.ACTION, action);
		try {
			// The transaction's fields are applied last, so same-named keys from it win. A
			// VolleyError here goes to the listener, and nothing is queued.
			transaction.apply(params);
		} catch (VolleyError err) {
			listener.onErrorResponse(err);
			return;
		}
		SLApiRequest req = new SLApiRequest(mServer, listener, params);
		mNetwork.add(req);
	}

    /**
     * <p>Sets up a recurring payment with the status
     * {@link com.britebex.models.RecurringPaymentStatus RecurringPaymentStatus}
     * {@code ENABLED}.</p>
     *
     * @param oneTimeToken token reserved for a particular transaction
     *
     * @param amount    Monetary amount that gets processed for every recurring
     *                  payment
     *
     * @param schedule  {@link com.britebex.models.RecurringSchedule RecurringSchedule}
     *                  represents the schedule to run recurring transactions.
     *
     * @param interval  amount of time between each payment
     *
     * @param startDate UNIX timestamp indicating the date upon which the payment
     *                  will begin to process
     *
     * @param notes     (optional) String to append to the recurring payment
     *
     * @param listener  handler that gives the result of the transaction
     */
	public void createRecurringPayment(
		String oneTimeToken,
		Double amount,
		RecurringSchedule schedule,
		Integer interval,
		long startDate,
		String notes,
		RecurringTransactionHandler listener) {

    	// A null recurring token marks this as a new setup. The status ENABLED is the only
    	// difference from setupRecurringPayment.
    	RecurringTransaction t = new RecurringTransaction(null, amount, schedule,
														  interval, startDate, notes,
														  RecurringPaymentStatus.ENABLED);
		t.setTransactionToken(oneTimeToken);
		recurringPaymentAction(SLApiRequest.ACTION_SETUP, t, listener);
    }

    /**
     * <p>Sets up a recurring payment with the status
     * {@link com.britebex.models.RecurringPaymentStatus RecurringPaymentStatus}
     * {@code DISABLED}.</p>
     *
     * @param oneTimeToken token reserved for a particular transaction
     *
     * @param amount    Monetary amount that gets processed for every recurring
     *                  payment
     *
     * @param schedule  {@link com.britebex.models.RecurringSchedule RecurringSchedule}
     *                  represents the schedule to run recurring transactions.
     *
     * @param interval  amount of time between each payment
     *
     * @param startDate UNIX timestamp indicating the date upon which the payment
     *                  will begin to process
     *
     * @param notes     (<i>optional</i>) String to append to the recurring payment
     *
     * @param listener  handler that gives the result of the transaction
     */
    public void setupRecurringPayment(
	    String oneTimeToken,
	    Double amount,
	    RecurringSchedule schedule,
	    Integer interval,
	    long startDate,
	    String notes,
	    RecurringTransactionHandler listener){

    	// This is the same as createRecurringPayment except for the DISABLED status.
    	RecurringTransaction t = new RecurringTransaction(null, amount, schedule,
														  interval, startDate, notes,
														  RecurringPaymentStatus.DISABLED);
		t.setTransactionToken(oneTimeToken);
		recurringPaymentAction(SLApiRequest.ACTION_SETUP, t, listener);
    }

    /**
    * <p>Edits the setup of an existing recurring payment.</p>
    *
    * @param token     token of an existing recurring payment object
    *
    * @param amount    (<i>optional</i>) Monetary amount that gets processed for
    *                  every recurring payment
    *
    * @param schedule  (<i>optional</i>) {@link com.britebex.models.RecurringSchedule RecurringSchedule}
    *                  represents the schedule to run recurring transactions.
    *
    * @param interval  amount of time between each payment
    *
    * @param startDate UNIX timestamp indicating the date upon which the payment
    *                  will begin to process
    *
    * @param notes     (<i>optional</i>) String to append to the recurring payment
    *
    * @param isEnabled (<i>optional</i>) enables or disables processing of a
    *                  recurring payment; null leaves the status unset
    *
    * @param listener  handler that gives the result of the transaction
    */
	public void editRecurringPayment(
    	String token,
    	Double amount,
    	RecurringSchedule schedule,
    	Integer interval,
    	long startDate,
    	String notes,
    	Boolean isEnabled,
    	RecurringTransactionHandler listener){

		// Status is tri-state: null stays null and leaves the status unset. The null check must
		// come before the unboxing on the next line.
		RecurringPaymentStatus status = null;
		if(isEnabled != null) {
			if(isEnabled) {
				status = RecurringPaymentStatus.ENABLED;
			} else {
				status = RecurringPaymentStatus.DISABLED;
			}
		}
    	RecurringTransaction t = new RecurringTransaction(token, amount, schedule,
														  interval, startDate, notes, status);
		recurringPaymentAction(SLApiRequest.ACTION_EDIT, t, listener);
    }

    /**
     * <p>Retrieve info on an existing recurring payment object. Provide a
     * token that is tied to an existing recurring payment and return the info
     * of that object.</p>
     *
     * @param token     token of an existing recurring payment object
     * @param listener  handler that gives the result of the transaction. It
     *                  contains an object of type
     *                  {@linkplain com.britebex.models.RecurringTransaction RecurringTransaction}
     */
    public void fetchRecurringPayment(String token, RecurringTransactionHandler listener){
    	// Details and cancel send an otherwise empty transaction that carries only the recurring
    	// token.
    	RecurringTransaction t = new RecurringTransaction();
    	t.setRecurringToken(token);
    	recurringPaymentAction(SLApiRequest.ACTION_DETAILS, t, listener);
    }

    /**
     * <p>Cancels recurring payment processing.</p>
     *
     * @param token     token of an existing recurring payment object
     * @param listener  {@link SuccessHandler SuccessHandler} that gives the
     *                  result of the transaction as a {@code boolean}
     */
    public void cancelRecurringPayment(String token, SuccessHandler listener){
		BritebexSuccessHandler callback = new BritebexSuccessHandler<>(listener);
    	RecurringTransaction t = new RecurringTransaction();
    	t.setRecurringToken(token);
    	recurringPaymentAction(SLApiRequest.ACTION_CANCEL, t, callback);
    }

    /**
     * <p>Requests the transaction history without any date or tender type
     * filter.</p>
     *
     * @param listener  handler that gives the result of the request
     *
     * @see Britebex#getTransactionHistory(Long, Long, String, TransactionArrayHandler) getTransactionHistory
     */
    public void getYesterdaysTransactions(TransactionArrayHandler listener) {
    	// All filters are null, so no date or tender parameters are added.
    	getTransactionHistory(null, null, null, listener);
    }

    /**
     * <p>Returns list of transactions for the provided account based on the
     * criteria provided as query parameters.</p>
     *
     * @param  transactionDate (<i>optional</i>) UNIX timestamp in milliseconds of the transaction date
     * @param  actionDate      (<i>optional</i>) UNIX timestamp in milliseconds of the action date
     * @param  tenderType      (<i>optional</i>) tender type for payment
     * @param  listener        handler that gives the result of the request
     */
    public void getTransactionHistory(Long transactionDate, Long actionDate, String tenderType,
    		TransactionArrayHandler listener) {
    		HashMap<String, String> params = new HashMap<String, String>();
    		RequestUtils.apply(params, sInstance);
    		// Any formatting exception is swallowed. Date parameters not yet added are then left
    		// out, and the request is still sent.
    		try {
        		if (transactionDate != null) {
            		// Only the UTC day of the timestamp is sent, and the time of day is dropped.
            		RequestUtils.optional(params, "transaction_date", SDF.format(new Date(transactionDate)));
        		}
        		if (actionDate != null) {
            		RequestUtils.optional(params, "action_date", SDF.format(new Date(actionDate)));
        		}
    		} catch (Exception e) {
    		}
    		RequestUtils.optional(params, Tender.TYPE, tenderType);
    		RSApiRequest req = new RSApiRequest(mServer, listener, params);
    		mNetwork.add(req);
    }

    /**
     * <p>Returns a raw report of transactions for the input transactionDate,
     * actionDate, tenderType query parameters if provided.</p>
     *
     * @param responseFormat The format of the report.
     * @param transactionDate (optional) UNIX timestamp in milliseconds
     *                  which the payment was made against.
     * @param actionDate (optional) UNIX timestamp in milliseconds
     *                  which the payment was processed with.
     * @param tenderType (optional) tender type for payment
     * @param listener  {@link RawReportHandler RawReportHandler} that gives the
     *                  result of the transaction as a {@code String} in the response
     * and error in case of failure.
     *
     */
    public void getTransactionReport(String responseFormat,
                                     Long transactionDate,
                                     Long actionDate,
                                     String tenderType,
                                     RawReportHandler listener) {
    		HashMap<String, String> params = new HashMap<String, String>();
    		RequestUtils.apply(params, sInstance);
            // response_format is always put, even when the caller passes null.
            params.put("response_format", responseFormat);
    		try {
        		if (transactionDate != null) {
            		RequestUtils.optional(params, "transaction_date", SDF.format(new Date(transactionDate)));
        		}
        		if (actionDate != null) {
            		RequestUtils.optional(params, "action_date", SDF.format(new Date(actionDate)));
        		}
    		} catch (Exception e) {
    		}
    		RequestUtils.optional(params, Tender.TYPE, tenderType);
    		RSApiRawRequest req = new RSApiRawRequest(mServer, listener, params);
    		mNetwork.add(req);

    }

    /**
     * <p>Saves a report of transactions for the input transactionDate,
     * actionDate, tenderType query parameters if provided.</p>
     *
     * @param responseFormat The format of the report.
     * @param file  The file the report gets written to
     * @param transactionDate (optional) UNIX timestamp in milliseconds
     *                  which the payment was made against.
     * @param actionDate (optional) UNIX timestamp in milliseconds
     *                  which the payment was processed with.
     * @param tenderType (optional) tender type for payment
     * @param successHandler  {@link SuccessHandler SuccessHandler} that tells
     *                  whether the report was received and written, and the error in case
     *                  of failure.
     *
     */
    public void saveTransactionReport(String responseFormat,
                                     final File file,
                                     Long transactionDate,
                                     Long actionDate,
                                     String tenderType,
                                     final SuccessHandler successHandler) throws FileNotFoundException {
        // The stream is opened before the request is queued. A missing or unwritable path throws
        // here, and no request is made. Every callback path below closes it.
        final FileOutputStream os = new FileOutputStream(file);
        getTransactionReport(responseFormat,
                            transactionDate,
                            actionDate,
                            tenderType,
                new RawReportHandler() {
            @Override
            public void onResponse(String response, BritebexError error) {
                // A response only counts when it is non-null and has no error. Anything else
                // closes the stream and reports false.
                if (response != null && error == null) {
                    // Try-with-resources on the existing variable closes the stream after the
                    // write, whether the write succeeds or fails.
                    try (os) {
                        // getBytes() encodes with the platform default charset.
                        os.write(response.getBytes());
                        os.flush();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Reassigning error makes the call below report false. The code 0 marks a
                        // local write failure.
                        error = new BritebexError(0, ex.getMessage());
                    }
                    // This reports true only when both the write and the flush succeeded.
                    successHandler.onResponse(error == null, error);
                } else {
                    try {
                        os.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    successHandler.onResponse(false, error);
                }
            }
        });
    }

    /**
     * Returns midnight UTC of the parsed day in milliseconds. A null or unparseable string returns
     * 0, the same value as the epoch itself.
     */
    public static long getTimestampFrom(String pDateStr) {
    	try {
    		// SimpleDateFormat keeps mutable parse state, so the shared SDF is locked while
    		// parsing.
    		synchronized (SDF) {
				// parse with a ParsePosition returns null on failure instead of throwing. getTime
				// then throws, and the catch turns that into 0. Text after a valid day is ignored.
				return Britebex.SDF.parse(pDateStr, new ParsePosition(0)).getTime();
    		}
    	} catch (Exception e) {
    		return 0;
    	}
    }

	private Britebex(Context applicationContext){
		// Only the application context is kept, so the long-lived singleton holds no Activity.
		mApplicationContext = applicationContext.getApplicationContext();
		// One request queue serves every call on this instance.
		mNetwork = Volley.newRequestQueue(mApplicationContext);
		// Comments are enabled on the factory JacksonReaderRequest hands out, so parsers created
		// from it accept JSON that contains comments.
		this.getJsonFactory().enable(JsonParser.Feature.ALLOW_COMMENTS);
	}
}
