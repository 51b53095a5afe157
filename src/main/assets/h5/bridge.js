// A small DSBridge-style client for the bundled campaign pages: dsBridge.call(name, arg, cb)
// goes to the app's "_dsbridge" object; the app answers asynchronous calls through window[cb].
(function () {
  var seq = 0;
  window.dsBridge = {
    call: function (name, arg, cb) {
      var stub = '';
      if (typeof cb === 'function') {
        stub = 'dscb' + (seq++);
        window[stub] = function (ret) { cb(ret && ret.data); if (ret && ret.complete) { delete window[stub]; } };
      }
      var ret = window._dsbridge ? window._dsbridge.call(name, JSON.stringify({data: arg === undefined ? null : arg, _dscbstub: stub})) : '{}';
      try { return JSON.parse(ret).data; } catch (e) { return undefined; }
    },
    handlers: {},
    register: function (name, fn) { this.handlers[name] = fn; }
  };
  window._dsbridgeHandle = function (name, args) {
    var fn = window.dsBridge.handlers[name];
    return fn ? fn.apply(null, args) : undefined;
  };
})();
