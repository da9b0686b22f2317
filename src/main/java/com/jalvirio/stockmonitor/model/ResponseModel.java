package com.jalvirio.stockmonitor.model;

/**
 * The reply model of the request listeners in util. No member of it is read yet.
 */
public class ResponseModel {
}
