// Stand-in for the Facebook SDK 3 Response.
package com.facebook;

public class Response {
}
