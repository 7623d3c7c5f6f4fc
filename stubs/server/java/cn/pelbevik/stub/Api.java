/*
 * Stands in for: one call of the app's backend server (a request handler of the stub server).
 */
package cn.pelbevik.stub;

import org.json.JSONObject;

/** A handler of one path: gets the POSTed JSON body and returns the answer. */
public interface Api {
	JSONObject handle(JSONObject req) throws Exception;
}
