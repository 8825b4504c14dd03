/**
 * Package annotation recording version metadata for the com.talbetor package.
 */
@VersionAnnotation(version = "0.9.7", date = "12/6/11")
package com.talbetor;

import com.melrotia.util.VersionAnnotation;
