/* Stand-in for the workflow engine that hosts the provenance plug-in (not served by any registry). */
package fr.callalin.i3s.moteur2.plugins;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;
import fr.callalin.i3s.moteur2.processor.Beanshell;
import fr.callalin.i3s.moteur2.processor.GaswExtension;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WebService;
import java.util.HashMap;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Does the host's part for one listener plug-in: holds its parameters, creates it by class name
 * as the plug-in framework would, and fires one small workflow run at the listener it gives.
 * Usage: PluginHost pluginClass login password url inputFileURL...
 */
public class PluginHost {

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("login", args[1]);
        parameters.put("password", args[2]);
        parameters.put("url", args[3]);
        MoteurPlugins.setParameters(args[0], parameters);
        ListenerFactoryInterface plugin =
            (ListenerFactoryInterface) Class.forName(args[0]).getDeclaredConstructor().newInstance();

        DataSet dataSet = new DataSet();
        DataArray images = new DataArray();
        for (int i = 4; i < args.length; i++) images = new DataArray(images, new DataItem(args[i]));
        dataSet.getData().put(new Input("images"), images);
        Workflow workflow = new Workflow("pet-simulation", 1, dataSet);
        run(plugin.createWorkflowListner(workflow), workflow, images.flatten());
    }

    /** One run: every image is segmented, simulated, then its results are listed and saved. */
    public static void run(WorkflowListener listener, Workflow workflow, DataArray images) {
        listener.executionStarted(workflow, workflow.getId(), 0);
        Processor segment = new WebService("segmentation", "http://ws.example/segmentation?wsdl");
        Processor simulate = new GaswExtension("sorteo simulation", "/grid/descriptors/sorteo.xml");
        Processor list = new Beanshell("list results");
        Processor save = new Processor("save results");
        DataArray results = new DataArray();
        for (Data image : images) {
            String url = image.dataString();
            Data model = new DataItem(url + ".model.inr");
            ran(listener, workflow, segment, "image", image, "model", model);
            Data simulated = new DataItem(url + ".simulated.inr");
            ran(listener, workflow, simulate, "model", model, "simulated", simulated);
            results = new DataArray(results, simulated);
        }
        ran(listener, workflow, list, "results", results, "list", new DataItem(results.flatten().dataString()));
        ran(listener, workflow, save, "results", results, "saved", new DataItem(null));
        listener.executionCompleted(workflow, true);
    }

    private static void ran(WorkflowListener listener, Workflow workflow, Processor processor,
                            String in, Data input, String out, Data output) {
        listener.processorRun(workflow, processor);
        DataLine line = new DataLine();
        line.put(new InputPort(in), input);
        HashMap<OutputPort, Data> produced = new HashMap<OutputPort, Data>();
        produced.put(new OutputPort(out), output);
        listener.processorRan(workflow, processor, 1, true, line, produced);
    }
}
