<%-- Queues the request's source/value (e.g. ?source=Keyboard.Enter) on the session's engine and
     includes the page that the engine's state names. --%>
<jsp:useBean id="pos" class="uk.co.calvanex.system.viewer.browser.JSPBean"/>
<% pos.initialize(config, request, response); %>
<%= pos.posInput() %>
<% application.log("state " + pos.dataValue("stateData.name") + ", page " + pos.dataValue("stateData.jspPage")); %>
