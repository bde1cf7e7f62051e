{
  ignoreCase: true,
  keywords: ['and', 'begin', 'break', 'case', 'common', 'compile_opt', 'continue', 'do', 'else', 'end',
    'endcase', 'endelse', 'endfor', 'endforeach', 'endif', 'endrep', 'endswitch', 'endwhile', 'eq', 'for',
    'foreach', 'forward_function', 'function', 'ge', 'goto', 'gt', 'if', 'inherits', 'le', 'lt', 'mod', 'ne',
    'not', 'of', 'on_error', 'or', 'pro', 'repeat', 'return', 'switch', 'then', 'until', 'while', 'xor'],
  tokenizer: {
    root: [
      [/;.*$/, 'comment'],
      [/[a-z_$][\w$]*/, { cases: { '@keywords': 'keyword', '@default': 'identifier' } }],
      [/\d+(\.\d*)?([de][+-]?\d+)?/, 'number'],
      [/'[^']*'/, 'string'],
      [/"[^"]*"/, 'string']
    ]
  }
}
