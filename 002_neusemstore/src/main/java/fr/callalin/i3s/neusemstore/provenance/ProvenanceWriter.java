/*
 * Write side of provenance storage: register an execution and get back its URI, finish or remove
 * invocations, relocate file references, and reach the repository manager.
 */
package fr.callalin.i3s.neusemstore.provenance;

import fr.callalin.i3s.neusemstore.core.utils.WebServiceExecDTO;
import fr.callalin.i3s.neusemstore.persistence.RDFManager;

import java.net.URI;
import java.net.URL;

public interface ProvenanceWriter {

    public URI registerInvocation(final WebServiceExecDTO exec);
   
    public void finishInvocation(URI exec);

    public void removeWorkflowInvocation(URI uri);
    
    public RDFManager getRDFManager();

    public void updateFileLocation(final URL oldURL, final URL newURL);
}
