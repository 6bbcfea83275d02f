/*
 * Jackson-mapped named list of channels; unknown JSON properties are ignored.
 */
package com.evvalor.androideye.cloud.channels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChannelList {

	public String name;
	public List<Channel> channels;

}
