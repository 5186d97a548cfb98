/*
 * Wraps one provenance registration of an execution record as a Callable, so it can be handed to
 * an executor: call writes the record through the given writer, logs the URI it returns and
 * returns it.
 */
package fr.callalin.i3s.neusemstore.plugins.listener;

import fr.callalin.i3s.neusemstore.core.utils.WebServiceExecDTO;
import fr.callalin.i3s.neusemstore.provenance.ProvenanceWriter;

import java.net.URI;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class CallableRegisterInvocation implements Callable<URI>{
	private static Logger logger = Logger
			.getLogger(CallableRegisterInvocation.class);
	
	private ProvenanceWriter pw;
	private WebServiceExecDTO execDTO;
	
	CallableRegisterInvocation(ProvenanceWriter pw, WebServiceExecDTO execDTO){
		this.execDTO = execDTO;
		this.pw =  pw;
	}

	@Override
	public URI call() throws Exception {
		URI uri = pw.registerInvocation(execDTO);
		logger.debug("Registered " + uri);
		return uri;
	}

}
