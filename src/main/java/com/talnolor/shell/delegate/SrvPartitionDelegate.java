/*
 * Shell side of ISrvPartitionDelegate, which declares no methods.
 */
package com.talnolor.shell.delegate;

import com.selritra.api.ISrvPartitionDelegate;

public class SrvPartitionDelegate implements ISrvPartitionDelegate {
}
