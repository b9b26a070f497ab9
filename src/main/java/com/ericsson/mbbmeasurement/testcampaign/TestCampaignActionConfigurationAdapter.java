package com.ericsson.mbbmeasurement.testcampaign;

import c.c.b.j;
import c.c.b.k;
import c.c.b.l;
import c.c.b.o;
import c.c.b.p;
import c.c.b.r;
import c.c.b.s;
import c.c.b.t;

import com.ericsson.mbbmeasurement.testcampaign.model.TestCampaignActionConfiguration;

import java.lang.reflect.Type;

public class TestCampaignActionConfigurationAdapter implements t<TestCampaignActionConfiguration>, k<TestCampaignActionConfiguration> {
    @Override
    public l serialize(TestCampaignActionConfiguration src, Type typeOfSrc, s context) {
        o element = new o();
        element.a("type", new r(src.getClass().getSimpleName()));
        element.a("properties", context.a(src, src.getClass()));
        return element;
    }

    @Override
    public TestCampaignActionConfiguration deserialize(l json, Type typeOfT, j context) throws p {
        o jsonObject = json.m();
        String type = jsonObject.get("actionName").r();
        o element = jsonObject.m();
        try {
            return context.a(element,Class.forName("com.ericsson.mbbmeasurement.testcampaign.model." + type));
        } catch (ClassNotFoundException cnfe) {
            throw new p("Unknown element type: " + type, cnfe);
        }
    }
}
