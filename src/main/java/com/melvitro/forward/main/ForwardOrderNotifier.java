package com.melvitro.forward.main;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * This class implements a REST call to a FQReview UI to notify it directly on order status changes
 */
public class ForwardOrderNotifier {

    /**
     * Available methods to use
     */
    enum FQMethod {
        /**
         * The number is sent as "state" in the JSON body. Only FAILED (8) ever leaves this class,
         * because updateDB drops the others.
         */
        EXECUTING(6),
        DONE(7),
        FAILED(8);

        int state;
        FQMethod(int state) {
            this.state = state;
        }
    }

    private URL fqReviewEndpoint = null;

    /**
     * @param fqReviewEndpoint endpoint receiving the status updates
     */
    public ForwardOrderNotifier(URL fqReviewEndpoint) {
        this.fqReviewEndpoint = fqReviewEndpoint;
    }

    public void orderStart(ForwardObj obj) throws Exception {
        updateDB(obj, FQMethod.EXECUTING);
    }

    public void orderFinished(ForwardObj obj) throws Exception {
        updateDB(obj, FQMethod.DONE);
    }

    /**
     * A stopped order is reported the same way as a failed one.
     */
    public void orderStopped(ForwardObj obj) throws Exception {
        updateDB(obj, FQMethod.FAILED);
    }

    public void orderFailed(ForwardObj obj) throws Exception {
        // this is what we really want to notify
        updateDB(obj, FQMethod.FAILED);
    }

    /**
     * Sends {"id": clearingPK, "state": 8} by PUT. Orders without a CLEARING_TABLE_PK property are
     * skipped with only a finest log entry.
     */
    private void updateDB(ForwardObj obj, FQMethod method) throws Exception {
        // only failures are sent
        if (method!=FQMethod.FAILED) { return; }

        // The property must be a String, or this cast throws ClassCastException.
        String clearingPK = (String) obj.getDto().getProp("CLEARING_TABLE_PK");
        if (clearingPK == null) {
            obj.getLog().addFinest("no CLEARING_TABLE_PK - do not update status");
            return;
        }
        String orderStatus = obj.getDto().getOrderStatus();
        String errorStatus = obj.getDto().getErrorStatus();
        boolean hasError = obj.isHasError();
        obj.addToInfoBuffer("update clearing DB PK '" + clearingPK + "' status: " + method + ", orderStatus: "
                + orderStatus + ", errorStatus :" + errorStatus + ", hasError :" + hasError);

        /*
            Generate JSON agnostic data
         */
        JSONObject json = new JSONObject();
        json.put("id",clearingPK);
        json.put("state", method.state);


        /*
            Build connection
         */

        HttpURLConnection con = (HttpURLConnection) fqReviewEndpoint.openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestMethod("PUT");
        con.setRequestProperty("Content-Type", "application/json");

        // Keep this order here! So we do receive exception
        // If not possible to connect (e.g. no route to host)
        con.connect();
        OutputStream outSocket = con.getOutputStream();
        // Encoded with the platform default charset.
        outSocket.write(json.toString().getBytes());
        InputStream inSocket = null;
        try {
            // Reading the response code completes the request. Any status other than 200 is
            // thrown, including other 2xx codes.
            int resCode = con.getResponseCode();
            obj.getLog().addInfo("Tool sendHttp rspCode :" + resCode + ", msg :"
                    + con.getResponseMessage() + ", to URL :" + fqReviewEndpoint.toExternalForm());
            if (resCode != HttpURLConnection.HTTP_OK) {
                throw new Exception(" rspCode != 200 (" + resCode + ") , msg :" + con.getResponseMessage()
                        + ", rsp :" + con.getResponseMessage());
            }
        } finally {
            if (outSocket != null) {
                outSocket.close();
            }
            if (inSocket != null) {
                inSocket.close();
            }
            con.disconnect();
        }

    }
}
